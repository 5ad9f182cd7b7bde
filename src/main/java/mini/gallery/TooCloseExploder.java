/*
 * Adding any painting restarts a countdown of tooCloseTimerMax steps. When the countdown reaches
 * zero, step passes every too-close painting to Painting.die and then clears the map. Removals
 * update the base map first, then reach the subclass.
 */
package mini.gallery;

import java.util.LinkedList;
import java.util.List;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;

public abstract class TooCloseExploder extends TooCloseInteractiveEntity {

	public TooCloseExploder(InstanceList list, V3F pos, List<PaintingListener> paintingListeners) {
		super(list, pos, paintingListeners);
	}
	private int tooCloseTimer = 0;
	@Override
	public final void paintingAddedAt(float cubeRadius, Painting p) {
		super.paintingAddedAt(cubeRadius, p);
		// The timer restarts even when the new painting was not too close.
		this.tooCloseTimer = this.tooCloseTimerMax();
	}
	
	protected abstract int tooCloseTimerMax();

	@Override
	public void step() {
		if (this.tooCloseTimer > 0) {
			this.tooCloseTimer--;
			// The countdown fires once, then stays at zero until the next painting is added.
			if (this.tooCloseTimer == 0) {
				destroyTooClose();
			}
		}
	}
	protected final void destroyTooClose() {
		Painting.die(Gallery.instance(Gallery.class), V3D.ZERO.p, new LinkedList<Painting>(this.tooClose.keySet()), this);
		this.tooClose.clear();
		this.tooCloseTimer = 0;
	}
	
	@Override
	public final boolean paintingRemoved(Painting painting, Object source) {
		super.paintingRemoved(painting, source);
		this.paintingRemoved2(painting, source);
		return true;
	}
	protected abstract void paintingRemoved2(Painting painting, Object source);
}
