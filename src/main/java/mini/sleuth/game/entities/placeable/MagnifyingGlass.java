/*
 * Implements a holdable tool named Detailer that either details a worm or chips against anything
 * else. Presenting it to a target or throwing it at one both go through attempt. A Worm is added
 * to the detailed worms at no cost. Any other target sheds debris, shakes the glass and adds a
 * chip, and past five chips the glass breaks.
 */
package mini.sleuth.game.entities.placeable;

import audio.Audio;

import mini.sleuth.Sleuth;
import mini.sleuth.game.Debris;
import mini.sleuth.game.entities.CellEntity;
import mini.sleuth.game.entities.HoldableCellEntity;
import mini.sleuth.game.entities.Item;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class MagnifyingGlass extends Item {
	public MagnifyingGlass(V2D pos, boolean affectsGrid) {
		super(pos, affectsGrid);
	}
	
	private final ColorF color = new ColorF("#B6BCDB");
	@Override
	public ColorF nametagColor() {
		return color;
	}

	@Override public String name() { return "Detailer"; }
	
	private float fx = 0f;
	private int chip = 0;

	@Override
	public void renderAsHoldable(MatrixStack mv) {
		// fx is the shake amount; each draw jitters by up to fx and then moves fx back toward
		// zero.
		mv.translated(Calc.rangedRandom(fx), Calc.rangedRandom(fx), 0);
		// Chips 0–1 give texture frame 0, chips 2–3 give frame 1, and chips 4–5 give frame 2.
		this.renderTexture(mv, TextureLib.tex("magnifying glass"), chip/2);
		fx = Calc.approachDiv(fx, 0f, 4f);
	}

	@Override
	public void pickedUpEvent() {
		// nothing
	}

	@Override
	public boolean acceptTarget(CellEntity ce) {
		// Empty cells, Borgus and walls are not valid targets.
		if (ce == null || ce instanceof Borgus || ce instanceof Wall) {
			return false;
		} else {
			return true;
		}
	}
	
	private HoldableCellEntity attempt(CellEntity ce) {
		if (ce instanceof Worm) {
			Sleuth.instance(Sleuth.class).addDetailedWorm((Worm) ce);
			// it doesn't break from using on worms
		} else {
			Sleuth.debris(TextureLib.tex("magnifying glass debris"), new Debris(this.pos.clone().add(Calc.rangedRandom(6.0), Calc.rangedRandom(6.0))));
			this.fx = 2f;
			this.chip++;
			Audio.play("chip", null, 1, null, 1);
			// The sixth chip breaks it: whole-glass debris is dropped and null is returned instead
			// of the glass.
			if (chip > 5) {
				Sleuth.debris(TextureLib.tex("magnifying glass"), new Debris(this.pos.clone()));
				Audio.play("break", null, 1, null, 1);
				return null;
			}
		}
		return this;
	}

	@Override
	public Borgus.CollisionState presentedCollisionEvent(Borgus.CollisionState state) {
		// When presented, the target comes in state.a and the glass, or null if broken, goes back
		// in state.b; throwing swaps these roles.
		state.b = attempt(state.a);
		return state;
	}

	@Override
	public Borgus.CollisionState throwCollisionEvent(Borgus.CollisionState state) {
		state.a = attempt(state.b);
		return state;
	}
	
	@Override
	public void throwBeginEvent(Borgus.CollisionState state) {
		// nothing
	}
}
