/*
 * A fence tied to the love zones: it counts as satisfied only while every registered LoveZone is
 * on, and it plays its own sounds when it goes down or comes up.
 */
package mini.sleuth.game.entities.placeable;

import audio.Audio;

import mini.sleuth.Sleuth;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class LoveFence extends Fence {
	public LoveFence(V2D pos) {
		super(pos);
	}

	@Override protected boolean satisfied() {
		for (LoveZone z : Sleuth.instance(Sleuth.class).getLoveZones()) {
			// One zone that is off is enough to fail; an empty zone list leaves the fence
			// satisfied.
			if (!z.on) return false;
		}
		return true;
	}

	@Override protected void downEvent() { Audio.play("fence love down", null, 0.8, null, 1); }
	@Override protected void upEvent() { Audio.play("fence love up", null, 0.8, null, 1); }

	@Override protected String texName() { return "love fence"; }
	@Override protected void render2(MatrixStack mv) { renderFence(mv); }

	private final static ColorF COLOR = new ColorF("#FF7AB8");
	@Override public ColorF nametagColor() { return COLOR; }

	@Override public String name() { return "Lovers' Fence"; }
}
