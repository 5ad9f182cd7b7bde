/*
 * Item tinted and named after the worm its link points to, which can be used on lockers or
 * explicitly interactive entities. Both collision hooks return the state unchanged, and only the
 * same instance is accepted as a replacement.
 */
package mini.sleuth.game.entities.placeable;

import bogus.core.BogusCore;

import mini.sleuth.Sleuth;
import mini.sleuth.game.ExplicitlyInteractive;
import mini.sleuth.game.entities.CellEntity;
import mini.sleuth.game.entities.HoldableCellEntity;
import mini.sleuth.game.entities.Item;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Key extends Item {
	public Key(V2D pos, boolean affectsGrid) {
		super(pos, affectsGrid);
	}

	@Override
	public ColorF nametagColor() {
		return ownedBy.getOppositeOwner().associatedColor;
	}

	@Override
	public String name() {
		return ownedBy.getOppositeOwner().possessiveName() + " Key";
	}

	@Override
	public Borgus.CollisionState presentedCollisionEvent(Borgus.CollisionState cs) {
		return cs;
	}

	@Override
	public void renderAsHoldable(MatrixStack mv) {
		Worm w = ownedBy.getOppositeOwner();
		
		// Tint is applied only when a worm is linked and outside the shadow stage; the color is
		// reset to white afterwards so later drawing is untinted.
		if (w != null && !Sleuth.getShadowStage()) {
			BogusCore.egl.setColor(nametagColor());
		}
		
		renderTexture(mv, TextureLib.tex("key"), 0);
		
		if (!Sleuth.getShadowStage()) {
			BogusCore.egl.setColor(ColorF.WHITE);
		}
	}

	@Override
	public void pickedUpEvent() {
	}

	@Override
	public Borgus.CollisionState throwCollisionEvent(Borgus.CollisionState cs) {
		return cs;
	}

	@Override
	public void throwBeginEvent(Borgus.CollisionState state) {
	}

	@Override
	public boolean acceptTarget(CellEntity ce) {
		// Adds Locker to the base rule, which accepts only explicitly interactive entities.
		return ce instanceof Locker || ce instanceof ExplicitlyInteractive;
	}

	@Override
	public boolean acceptReplacement(HoldableCellEntity ce) {

		// Unlike the base class-match rule, another Key is refused; only this same instance is
		// accepted.
		if (ce == this) {
			return true;
		}

		return false;
	}
}
