/*
 * Implements a wall that holds one holdable entity behind a lock and opens when a matching key is
 * presented to it. A presented Key whose owner's opposite owner equals this locker's opposite
 * owner is taken from the presenter and sets the unlocked flag. Until then getContents,
 * peekHoldable and removeHoldable all report nothing, so contents can be set but not taken out.
 * Once unlocked, the locker is drawn with texture frame 1 and its contents are drawn shrunk inside
 * it.
 */
package mini.sleuth.game.entities.placeable;

import audio.Audio;

import bogus.core.BogusCore;

import mini.sleuth.Sleuth;
import mini.sleuth.game.Container;
import mini.sleuth.game.Interactive;
import mini.sleuth.game.Thievable;
import mini.sleuth.game.entities.HoldableCellEntity;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Locker extends Wall implements Container, Interactive, Ephemeral, Thievable {
	public Locker(V2D pos) {
		super(pos);
	}
	
	/**
	 * Set freely through setContents, but hidden from every getter while the locker is locked.
	 */
	private HoldableCellEntity contents;
	/**
	 * Nothing in this class sets this back to false, so a locker stays open once unlocked.
	 */
	private boolean unlocked = false;
	
	@Override
	protected void render2(MatrixStack mv) {
		mv.push();
		if (!Sleuth.getShadowStage() && this.ownedBy.getOppositeOwner() != null) BogusCore.egl.setColor(this.ownedBy.getOppositeOwner().nametagColor().deriveMix(ColorF.WHITE, 0.8f));
		renderTexture(mv, TextureLib.tex("locker"), unlocked ? 1 : 0);
		if (!Sleuth.getShadowStage()) BogusCore.egl.setColor(ColorF.WHITE);
		mv.pop();
		// This runs after the pop, so the 4-unit offset and 0.75 scale stay on the matrix stack
		// for the caller.
		if (unlocked && contents != null) {
			mv.translatef(4, 4, 0);
			mv.scalef(0.75f, 0.75f, 1f);
			contents.renderAsHoldable(mv);
		}
	}
	
	@Override public String name() { return this.ownedBy.getOppositeOwner().possessiveName() + " Locker"; }
	@Override public ColorF nametagColor() { return ownedBy.getOppositeOwner().associatedColor; }
	@Override public boolean isMoveable() { return false; }

	@Override
	public Borgus.CollisionState presentedCollisionEvent(Borgus.CollisionState state) {
		if (state.a instanceof Key) {
			Key k = (Key) state.a;
			if (k.ownedBy.getOppositeOwner() == this.ownedBy.getOppositeOwner()) {
				// Clearing state.a consumes the key, so the presenter no longer holds it.
				state.a = null;
				this.unlocked = true;
				Audio.play("unlock", null, 1, null, 1);
			}
		}
		return state;
	}

	@Override
	public void setContents(HoldableCellEntity holdable) {
		this.contents = holdable;
	}

	@Override
	public HoldableCellEntity getContents() {
		if (this.unlocked) {
			return this.contents;
		} else {
			return null;
		}
	}

	@Override
	public HoldableCellEntity removeHoldable() {
		// Going through peekHoldable means a locked locker returns null and keeps its contents.
		HoldableCellEntity h = peekHoldable();
		if (h != null) {
			this.contents = null;
		}
		return h;
	}

	@Override
	public HoldableCellEntity peekHoldable() {
		return getContents();
	}
}
