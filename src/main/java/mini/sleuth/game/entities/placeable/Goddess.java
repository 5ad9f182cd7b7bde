/*
 * Statue-like breakable container that always breaks and reports a fixed weight of 100. Breaking
 * plays a crumble sound, scatters four pieces of goddess debris and makes every worm in the game
 * show the sad emote; the damage, collision, pickup and throw hooks do nothing.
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

public class Goddess extends BreakableContainerEntity {
	public Goddess(V2D pos) {
		super(pos);
	}

	@Override
	public String name() {
		return "Worm Goddess Statue";
	}

	@Override
	public ColorF nametagColor() {
		return color;
	}

	private final ColorF color = new ColorF("#D6D8D7");

	@Override
	protected int baseWeight() {
		// Fixed at 100 and never reduced, unlike FakeWall's shrinking weight.
		return 100;
	}

	@Override
	protected boolean shouldBreak() {
		return true;
	}

	@Override
	protected void brokenEvent() {
		Audio.play("statue crumble", null, 0.8, null, 1.0);

		for (int i = 0; i < 4; ++i)
			Sleuth.debris(TextureLib.tex("goddess"), new Debris(pos.clone()));
		
		// The reaction reaches all worms in the game's list, wherever they are.
		for (Worm w : Sleuth.instance(Sleuth.class).worms) {
			w.reactWith(Worm.Emote.SAD);
		}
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

	@Override
	public void renderAsHoldable(MatrixStack mv) {
		renderTexture(mv, TextureLib.tex("goddess"), 0);
	}

	@Override
	public void pickedUpEvent() {
	}

	@Override
	public void throwBeginEvent(Borgus.CollisionState state) {
	}
}
