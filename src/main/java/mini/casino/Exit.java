/*
 * Marks the level exit, drawn as a spinning model and as an icon on the minimap. When the player
 * first comes within 2.5 units, step stops the music, plays the exit sound, disables movement and
 * interaction, sets the player's end flag and grants the funded award.
 */
package mini.casino;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import mini.owg.MinEntity;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class Exit extends MinEntity implements Ephemeral, Minimap {
	public Exit(V2D pos) {
		super(HMinigame.me.list, pos);
		setDepth(-2000);
	}
	
	private float angle = 0;
	
	@Override
	public void step() {
		Bogus b = Casino.me.bogus;
		// The trigger fires once, because b.end is set inside and checked here.
		if (!b.end && pos.distance(b.pos) < 2.5) {
			Audio.stopMusic(0);
			Sound.playPitched("exit");
			Casino.me.state.disablePlayerMovement = true;
			Casino.me.state.disablePlayerInteraction = true;
			b.end = true;
			CasinoSpawner.funded.award();
		}
		// Wraps the spin into 0 to 2π, advancing 0.04 rad per step.
		angle = (angle + 0.04f) % ((float) Math.PI * 2);
	}

	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), pos.y(), -4);
		mv.scalef(3, 3, 3);
		mv.rotatef(angle, 0, 0, 1);
		Casino.me.EXIT.render();
		mv.pop();
	}
	
	private final Sprite exit = new Sprite("iconExit");

	@Override
	public void renderMini() {
		exit.render(0, pos.x(), pos.y(), 0.08f, 0.08f, 0);
	}
}
