/*
 * Light breakable container with a weight of 5 that always breaks and alternates between two break
 * sounds. It plays a lift sound when picked up and leaves jar debris when broken; its other hooks
 * are empty.
 */
package mini.sleuth.game.entities.placeable;

import audio.Audio;

import mini.sleuth.Sleuth;
import mini.sleuth.game.Debris;
import mini.sleuth.game.entities.BreakableContainerEntity;
import mini.sleuth.game.entities.CellEntity;
import mini.sleuth.game.entities.HoldableCellEntity;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Jar extends BreakableContainerEntity {
	public Jar(V2D pos) {
		super(pos);
	}

	@Override
	public String name() {
		return "Jar";
	}

	private static final ColorF COLOR = new ColorF("#FFCCDC");

	@Override
	public ColorF nametagColor() {
		return COLOR;
	}
	
	@Override
	public void renderAsHoldable(MatrixStack mv) {
		renderTexture(mv, TextureLib.tex("jar"), 0);
	}

	@Override
	public void pickedUpEvent() {
		Audio.play("jar lift", null, 1.0, null, 1.0);
	}

	@Override
	public void throwBeginEvent(Borgus.CollisionState state) {
	}

	/**
	 * Static, so one alternation is shared by every Jar: consecutive breaks of different jars
	 * still alternate.
	 */
	private static byte BREAK = 0;

	@Override
	public int precedence() {
		// One below FakeWall's value.
		return Integer.MAX_VALUE - 2;
	}

	@Override
	protected int baseWeight() {
		return 5;
	}

	@Override
	protected boolean shouldBreak() {
		return true;
	}

	@Override
	protected void brokenEvent() {
		// Toggles before playing: from 0 the first break sets 1 and plays "break2", and the next
		// sets 0 and plays "break".
		BREAK = (byte) (BREAK == 0 ? 1 : 0);
		Audio.play((BREAK == 0 ? "break" : "break2"), null, 0.7, null, 1.0);
		Sleuth.debris(TextureLib.tex("jar"), new Debris(pos.clone()));
	}

	@Override
	protected void damagedEvent() {
	}

	@Override
	protected void presentedCollisionEvent2(HoldableCellEntity thrown) {
	}

	@Override
	protected void thrownCollisionEvent2(CellEntity target) {
	}
}
