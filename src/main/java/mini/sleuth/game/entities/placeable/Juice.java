/*
 * Single-use strengthening item: each use plays a drink sound and consumedEvent returns true, so
 * the bottle becomes spill debris after its first worm. Landing on anything other than a worm
 * plays a bottle sound.
 */
package mini.sleuth.game.entities.placeable;

import audio.Audio;

import mini.sleuth.game.entities.StrengtheningItem;

import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Juice extends StrengtheningItem {
	/**
	 * The boxed Boolean is unboxed when passed to the superclass, so a null argument is not
	 * accepted.
	 */
	public Juice(V2D pos, Boolean affectsGrid) {
		super(pos, affectsGrid);
	}
	
	@Override
	public String name() {
		return "Mega Juice";
	}

	private static final ColorF COLOR = new ColorF("#FFBFE7");

	@Override
	public ColorF nametagColor() {
		return COLOR;
	}

	@Override
	public void pickedUpEvent() {
	}
	
	@Override
	public void throwBeginEvent(Borgus.CollisionState state) {
	}

	@Override
	protected String texName() {
		return "bottle";
	}

	@Override
	protected String debrisTexName() {
		return "spill";
	}

	@Override
	protected boolean consumedEvent() {
		Audio.play("drink", null, 1.0, null, 1.0);
		
		return true;
	}
	
	@Override
	protected void landedEvent() {
		Audio.play("bottle land", null, 1.0, null, 1.0);
	}
}
