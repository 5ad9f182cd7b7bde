package owg.util.editor2d;

import java.util.Iterator;

import owg.util.editor2d.entity.Disposable;

/**
 * The set of live entities of a game state, ordered by depth (see EntityBase.DepthComparator).
 * Entities add themselves when constructed and remove themselves when destroyed. A step runs
 * three passes over all accepted entities: beginStep, step and endStep; each pass goes over the
 * entities present when it starts, skipping those destroyed in the meantime, so entities may be
 * created and destroyed freely during a step. The entity set must not change while rendering.
 */
public abstract class InstanceList implements Iterable<EntityBase> {
	
	public static final int PASS_NONE = -1;
	public static final int PASS_BEGIN_STEP = 0;
	public static final int PASS_STEP = 1;
	public static final int PASS_END_STEP = 2;
	public static final int PASS_RENDER = 3;
	
	/** The pass in progress, one of the PASS_ constants. */
	protected int passID = PASS_NONE;
	
	private InstanceCondition stepCondition = null;
	private InstanceCondition renderCondition = null;
	
	/** @return A new array holding the entities in depth order. */
	public abstract EntityBase[] toArray();
	
	protected abstract void add(EntityBase e);
	
	protected abstract void remove(EntityBase e);
	
	/** Called by an entity just before its depth changes. */
	public abstract void preDepthChange(EntityBase e);
	
	/** Called by an entity just after its depth changed. */
	public abstract void postDepthChange(EntityBase e);
	
	/**
	 * Iterates in depth order, from the highest depth to the lowest. The entity set must not
	 * change during the iteration; use toArray() for that.
	 */
	@Override
	public abstract Iterator<EntityBase> iterator();
	
	/** Iterates from the lowest depth to the highest, i.e. from the topmost entity. */
	public abstract Iterator<EntityBase> descendingIterator();
	
	public int getPassID() {
		return passID;
	}
	
	/**
	 * @param condition Only entities it accepts are stepped; null steps everything.
	 */
	public void setStepCondition(InstanceCondition condition) {
		stepCondition = condition;
	}
	
	/**
	 * @param condition Only visible entities it accepts are rendered; null renders every visible
	 * entity.
	 */
	public void setRenderCondition(InstanceCondition condition) {
		renderCondition = condition;
	}
	
	public InstanceCondition getRenderCondition() {
		return renderCondition;
	}
	
	public void step() {
		try {
			for (int pass = PASS_BEGIN_STEP; pass <= PASS_END_STEP; pass++) {
				passID = pass;
				// Each pass uses a fresh array. An entity created in one pass joins the later
				// passes of the same step, and one created during a pass waits for the next step.
				for (EntityBase e : toArray()) {
					// Checked for each entity, so one destroyed earlier in the same pass is
					// skipped.
					if (e.isDestroyed() || (stepCondition != null && !stepCondition.accept(e))) {
						continue;
					}
					if (pass == PASS_BEGIN_STEP) {
						e.beginStep();
					} else if (pass == PASS_STEP) {
						e.step();
					} else {
						e.endStep();
					}
				}
			}
		} finally {
			// Even if an entity throws, the pass ID is reset.
			passID = PASS_NONE;
		}
	}
	
	public void render() {
		passID = PASS_RENDER;
		try {
			// This is the live iterator, not a copy, so render() must not create or destroy
			// entities.
			Iterator<EntityBase> it = iterator();
			while (it.hasNext()) {
				EntityBase e = it.next();
				if (e.isVisible() && !e.isDestroyed() && (renderCondition == null || renderCondition.accept(e))) {
					e.render();
				}
			}
		} finally {
			passID = PASS_NONE;
		}
	}
	
	/** Destroys every entity in the list. */
	public void destroyAll() {
		// A copy is used because destroy removes entities from the list during the loop.
		for (EntityBase e : toArray()) {
			if (!e.isDestroyed()) {
				e.destroy();
			}
		}
	}
	
	/**
	 * Disposes every Disposable entity in the list when the game state ends. The entities are not
	 * destroyed: games clear their own static state before disposing the list, and destroy()
	 * may read it.
	 * @param isGLThread Whether the caller holds the GL context.
	 */
	public void dispose(boolean isGLThread) {
		for (EntityBase e : toArray()) {
			if (e instanceof Disposable) {
				((Disposable) e).dispose(isGLThread);
			}
		}
	}
}
