/*
 * Implements a strengthening item called Tuff Tofu that uses the tofu texture for both its sprite
 * and its debris, and plays its own sounds on landing and on being eaten.
 */
package mini.sleuth.game.entities.placeable;

import audio.Audio;

import mini.sleuth.game.entities.StrengtheningItem;

import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Tofu extends StrengtheningItem {
	public Tofu(V2D pos, boolean affectsGrid) {
		super(pos, affectsGrid);
	}

	@Override public String name() { return "Tuff Tofu"; }
	private final static ColorF COLOR = new ColorF("#E8F2D0");
	@Override public ColorF nametagColor() { return COLOR; }
	@Override protected String texName() { return "tofu"; }
	@Override protected String debrisTexName() { return "tofu"; }
	/**
	 * Plays the eating sound and returns true on every consume.
	 */
	@Override protected boolean consumedEvent() { Audio.play("eat", null, 1, null, 1); return true; }
	@Override public void pickedUpEvent() {}
	@Override public void throwBeginEvent(Borgus.CollisionState state) {}
	@Override protected void landedEvent() { Audio.play("tofu land", null, 1, null, 1); }
}
