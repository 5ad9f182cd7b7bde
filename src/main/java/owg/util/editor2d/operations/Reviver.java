/*
 * Undoes a Destroyer by reviving each object it destroyed and then handing the editor the
 * companion's reinsertion indices, link data and reference data, so the objects are put back into
 * the world.
 */
package owg.util.editor2d.operations;

import owg.util.data.KryoInstance;
import owg.util.data.Pair;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;

public class Reviver extends Operation {

	private Destroyer companion;
	
	@KryoInstance.K
	private Reviver() {}
	public Reviver(Destroyer companion) {
		this.companion = companion;
	}

	@Override
	public void apply(Editor2D w) throws OperationFailedException {
		for (Pair<Placeable2D, ConstructorParams> p : companion.getDestroyedObjects()) {
			p.a.revive();
		}
		w.objectsRevived(companion.getDestroyedObjects(), companion.getReinsertionIndices(), companion.getRestoreLinkData(), companion.getRestoreReferenceData());
	}
	
}
