package mini.sleuth.game.entities;

import mini.sleuth.game.Container;
import mini.sleuth.game.ExplicitlyInteractive;
import mini.sleuth.game.Interactive;
import mini.sleuth.game.Named;
import mini.sleuth.game.entities.placeable.Borgus;
import mini.sleuth.game.entities.placeable.Worm;

import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

/**
 * sorta poorly named, a holdable cell entity is like an item but is more
 * general (doesn't ever have to be destroyed etc., decision of when it can be
 * destroyed or interacted with meaningfully is left to subclasses)
 */
public abstract class HoldableCellEntity extends CellEntity implements Named, Interactive {
	
	/**
	 * Worms linked here are the ones that react to this entity.
	 */
	@Input
	public final LinkSet<HoldableCellEntity, Worm> reactions = new LinkSet<>(this, Worm.class, LinkConstraints.noSelfReferences);

	/**
	 * At most one container can be linked; self links are rejected.
	 */
	@Output
	public final SingleLink<HoldableCellEntity, Container> giveTo = new SingleLink<>(this, Container.class, LinkConstraints.noSelfReferences);

	public HoldableCellEntity(V2D pos, boolean affectsGrid, boolean everAffectsGrid) {
		super(pos, affectsGrid, everAffectsGrid);
	}

	@Override
	public HoldableCellEntity peekHoldable() {
		return this;
	}

	/**
	 * method internals are in charge of transforming and coloring the space to
	 * fill the cell dims, leaves model view matrix as is
	 * 
	 * @param mv
	 */
	public abstract void renderAsHoldable(MatrixStack mv);
	
	/**
	 * Defaults to the full holdable rendering; subclasses override to drop extras such as
	 * overlays.
	 */
	public void renderSimplest(MatrixStack mv) {
		renderAsHoldable(mv);
	}

	public abstract void pickedUpEvent();

	public abstract Borgus.CollisionState throwCollisionEvent(Borgus.CollisionState state);
	public abstract void throwBeginEvent(Borgus.CollisionState state);

	/**
	 * By default only explicitly interactive targets accept this entity; subclasses widen this.
	 */
	public boolean acceptTarget(CellEntity ce) {
		return ce instanceof ExplicitlyInteractive;
	}

	/**
	 * By default a replacement must be an instance of this entity's runtime class (same class or a
	 * subclass).
	 */
	public boolean acceptReplacement(HoldableCellEntity ce) {
		return getClass().isInstance(ce);
	}

	/**
	 * Available only while nothing is pending on reach; onReached being set means some interaction
	 * already claims this entity.
	 */
	@Override
	public boolean isAvailable() {
		return onReached == null;
	}
	
	public int weight() {
		return 5;
	}

	@Override
	public boolean isMoveable() {
		return true;
	}
	
	@Override
	protected float getAccelerationSpeed() {
		// Holdables accelerate at 16 per step unit, faster or slower than other cell entities
		// depending on their own value.
		return 16f;
	}
	
	@Override
	protected void start2() {
		// A linked container takes this entity as its contents at start and the standalone copy is
		// destroyed, so it only exists inside the container afterwards.
		Container c = giveTo.getOppositeOwner();
		if (c != null) {
			c.setContents(this);
			destroy();
		}
	}
}
