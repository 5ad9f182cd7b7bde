package owg.util.editor2d;

import java.util.Comparator;

/**
 * An object living in an InstanceList: it is added to the list when constructed, stepped and
 * rendered in depth order, and removed when destroyed. Entities with a higher depth are stepped
 * and rendered first.
 */
public abstract class EntityBase {
	
	/**
	 * Orders by descending depth; entities of equal depth are ordered by ascending ID, i.e.
	 * creation order. No two distinct entities compare equal.
	 */
	public static class DepthComparator implements Comparator<EntityBase> {
		@Override
		public int compare(EntityBase a, EntityBase b) {
			if (a.depth != b.depth) {
				return a.depth > b.depth ? -1 : 1;
			}
			// IDs are unique, so entities of equal depth never compare as 0. A sorted set
			// therefore keeps both of them.
			return Long.compare(a.id, b.id);
		}
	}
	
	/** Pi and two pi as floats, for subclasses' angle arithmetic. */
	protected static final float PIf = (float) Math.PI, PI2f = 2 * PIf;
	
	private static long idCounter = 0;
	
	public final InstanceList list;
	/** Unique, in creation order. */
	public final long id;
	private int depth;
	private boolean destroyed = false;
	private boolean visible = true;
	/** Permanent entities survive when a game clears its non-permanent entities. */
	protected boolean permanent = false;
	
	public EntityBase(InstanceList list) {
		this(list, 0);
	}
	
	public EntityBase(InstanceList list, int depth) {
		this.list = list;
		this.depth = depth;
		// This locks the class, the same lock the static synchronized getIDCounter uses, so
		// reading and bumping the counter cannot interleave.
		synchronized (EntityBase.class) {
			this.id = idCounter++;
		}
		// Added only after id and depth are set, since the list orders by them. Subclass fields
		// are not set yet at this point.
		list.add(this);
	}
	
	/** @return The ID the next entity will get; IDs grow with creation order. */
	public static synchronized long getIDCounter() {
		return idCounter;
	}
	
	public long getID() {
		return id;
	}
	
	public abstract void beginStep();
	
	public abstract void step();
	
	public abstract void endStep();
	
	public abstract void render();
	
	/**
	 * Removes this entity from its list. Calling it again has no effect.
	 */
	public void destroy() {
		if (!destroyed) {
			list.remove(this);
			destroyed = true;
		}
	}
	
	/**
	 * Puts a destroyed entity back into its list, with its ID and depth unchanged. Calling it on
	 * a live entity has no effect.
	 */
	public void revive() {
		if (destroyed) {
			destroyed = false;
			list.add(this);
		}
	}
	
	public boolean isDestroyed() {
		return destroyed;
	}
	
	public int getDepth() {
		return depth;
	}
	
	/**
	 * Moves this entity to another place in the step and render order.
	 */
	public void setDepth(int newDepth) {
		if (newDepth != depth) {
			// The list is told before and after the change, so it can take the entity out at its
			// old place and put it back at its new one.
			list.preDepthChange(this);
			depth = newDepth;
			list.postDepthChange(this);
		}
	}
	
	/** Invisible entities are stepped but not rendered. */
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isPermanent() {
		return permanent;
	}
}
