/*
 * Consumable item that strengthens a worm it meets, whether the item is thrown at the worm or the
 * worm is presented with it. Both collision paths call usedBy, which strengthens the worm by the
 * item's weight and yields null when the subclass reports it consumed, or the item itself when it
 * remains.
 */
package mini.sleuth.game.entities;

import mini.sleuth.Sleuth;
import mini.sleuth.game.Debris;
import mini.sleuth.game.entities.placeable.Borgus;
import mini.sleuth.game.entities.placeable.Worm;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public abstract class StrengtheningItem extends Item {
	public StrengtheningItem(V2D pos, boolean affectsGrid) {
		super(pos, affectsGrid);
	}

	protected abstract String texName();
	
	protected abstract String debrisTexName();
	
	/**
	 * returns true if it can be destroyed
	 * @return
	 */
	protected abstract boolean consumedEvent();
	
	protected abstract void landedEvent();
	
	@Override
	public final int precedence() {
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Returns null after leaving debris at the item's position when consumed, so the caller's
	 * collision slot is cleared; otherwise the item stays in that slot.
	 */
	private StrengtheningItem usedBy(Worm w) {
		w.strengthen(weight(), w.isFavorite(this));
		
		if (consumedEvent()) {
			Sleuth.debris(TextureLib.tex(debrisTexName()), new Debris(pos));
			
			return null;
		}
		
		return this;
	}
	
	@Override
	public final Borgus.CollisionState throwCollisionEvent(Borgus.CollisionState state) {
		if (state.b instanceof Worm) {
			// Thrown case: the worm is in b, so the result goes into a; a non-worm target only
			// triggers landedEvent.
			state.a = usedBy((Worm) state.b);
		} else {
			landedEvent();
		}
		
		return state;
	}
	
	@Override
	public final Borgus.CollisionState presentedCollisionEvent(Borgus.CollisionState state) {
		if (state.a instanceof Worm) {
			// Presented case: the worm is in a, so the result goes into b; non-worm states pass
			// through unchanged.
			state.b = usedBy((Worm) state.a);
		}
		
		return state;
	}
	
	@Override
	public void renderAsHoldable(MatrixStack mv) {
		renderTexture(mv, TextureLib.tex(texName()), 0);
	}
}
