/*
 * Undoes a ConstructorInvoker by taking the object it created, telling the editor the object was
 * uncreated and only then destroying it.
 */
package owg.util.editor2d.operations;

import owg.util.data.KryoInstance;
import owg.util.data.Pair;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;

public class Unconstructor extends Operation {
	
	final ConstructorInvoker source;
	
	@KryoInstance.K
	private Unconstructor() {
		source=null;
	}
	public Unconstructor(ConstructorInvoker source) {
		this.source=source;
	}
	
	@Override
	public void apply(Editor2D w) {
		Pair<Placeable2D, ConstructorParams> target = source.getCreatedObject(true);
		w.objectUncreated(target);
		target.a.destroy();
	}
	
}
