/*
 * Implements a dock that holds one Birgus. The constructor registers the nest as an individual,
 * then creates its Birgus at (-512, -512) and destroys it at once, so it starts inactive but still
 * docked. While docked, the Birgus is what peekHoldable offers, and removing it clears the slot;
 * with no Birgus, the nest offers itself. Presenting a Birgus docks it again, clears its
 * obligations and takes it from the presenter.
 */
package mini.sleuth.game.entities.placeable;

import audio.Audio;

import mini.sleuth.Sleuth;
import mini.sleuth.game.entities.Birgus;
import mini.sleuth.game.entities.HoldableCellEntity;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

/** A dock for Birgus. */
public class Nest extends HoldableCellEntity {
	/**
	 * Null means the dock is empty.
	 */
	public Birgus birgus;
	
	public Nest(V2D pos) {
		super(pos, true, true);
		Sleuth.instance().registerIndividual(this);
		// spawn the Birgus but immediately deactivate it
		birgus = new Birgus(new V2D(-512, -512), this);
		birgus.destroy();
	}
	
	@Override public String name() { return "Birgus Dock"; }

	private final ColorF nametag = new ColorF("#D1B6A1");	
	@Override public ColorF nametagColor() { return nametag; }

	@Override
	public HoldableCellEntity removeHoldable() {
		HoldableCellEntity h = peekHoldable();
		// Only taking the Birgus empties the slot; when the nest itself is returned, the nest
		// keeps no record of it.
		if (h == birgus) birgus = null;
		return h;
	}

	@Override
	public HoldableCellEntity peekHoldable() {
		if (birgus == null) return this;
		else return birgus;
	}
	
	@Override
	public void renderAsHoldable(MatrixStack mv) {
		render2(mv);
	}

	@Override
	public void pickedUpEvent() {
		// nothing happens
	}
	
	@Override
	public void renderSimplest(MatrixStack mv) {
		mv.push();
		renderTexture(mv, TextureLib.tex("nest"), 0);
		mv.pop();
	}
	
	@Override
	protected void render2(MatrixStack mv) {
		renderSimplest(mv);
		if (birgus != null) {
			// The docked Birgus is drawn 8 units above the nest.
			mv.translated(0, -8, 0);
			birgus.renderAsHoldable(mv);
		}
	}

	@Override public void throwBeginEvent(Borgus.CollisionState state) {}

	@Override
	public Borgus.CollisionState presentedCollisionEvent(Borgus.CollisionState state) {
		if (state.a instanceof Birgus) {
			Audio.play("birgus dock", null, 1, null, 1);
			birgus = (Birgus) state.a;
			birgus.clearObligations();
			state.a = null;
		}
		return state;
	}
	
	/**
	 * The highest possible int, so no other entity can outrank it on precedence.
	 */
	@Override public int precedence() { return Integer.MAX_VALUE; }
	@Override public Borgus.CollisionState throwCollisionEvent(Borgus.CollisionState state) { return state; }
}
