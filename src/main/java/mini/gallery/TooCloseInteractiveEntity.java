package mini.gallery;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V3F;

public abstract class TooCloseInteractiveEntity extends InteractiveEntity implements PaintingListener {

	/**
	 * @param paintingListeners the collection of painting listeners this entity adds itself to
	 */
	public TooCloseInteractiveEntity(InstanceList list, V3F pos, Collection<PaintingListener> paintingListeners) {
		super(list, pos);
		// Registers itself during construction, before subclass fields are initialised, so
		// callbacks must not arrive until construction ends.
		paintingListeners.add(this);
	}

	/**the paintings that are too close to this entity, each mapped to its cube radius; a new painting
	 * also counts as too close when it lies within that radius of one already in this map
	 */
	protected Map<Painting, Float> tooClose = new LinkedHashMap();
	
	@Override
	public void paintingAddedAt(float cubeRadius, Painting p) {
		V3F origin = p.getOriginVector();
		float dist = this.pos.clone().sub(origin).sqLen();
		// dist is the squared distance and is compared against a squared threshold.
		boolean b = dist < this.minPaintingSqDist();
		if (!b) {
			//check all close paintings
			for (Map.Entry<Painting, Float> t : this.tooClose.entrySet()) {
				Painting ep = t.getKey();
				float ef = t.getValue();
				// Chained proximity: a painting inside the cube of half-width ef around any
				// too-close painting counts too, so clusters grow outward.
				if (
						Math.abs(p.x() - ep.x()) < ef &&
						Math.abs(p.y() - ep.y()) < ef &&
						Math.abs(p.z() - ep.z()) < ef
				) {
					b = true;
					break;
				}
			}
		}
		if (b) {
			//List of points and radius
			this.tooClose.put(p, cubeRadius);
		}
		// Called for every added painting, with b telling whether it was marked too close.
		this.paintingAddedAt2(origin, dist, b, p);
		
	}
	
	protected abstract void paintingAddedAt2(V3F pos, float dist, boolean tooClose, Painting painting);
	
	@Override
	public boolean paintingRemoved(Painting painting, Object source) {
		if (this.tooClose.remove(painting) != null) {
			return true;
		}
		return false;
	}
	
	protected abstract float minPaintingSqDist();
}
