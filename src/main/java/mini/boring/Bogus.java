/*
 * Player figure: each step with any key held moves it right, and in fun mode the first press
 * instead locks in continuous motion. Once it comes within 80 units of Borgus, both models become
 * bananas, applause plays, and about 120 steps later WinMinigameException ends the minigame.
 * render() draws it with a swaying, jittering rotation and a shadow through
 * Boring.drawShadowingModel.
 */
package mini.boring;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;
import bogus.userInput.Input;

import fenlanix.deprecated.Sound;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.V2D;
import owg.util.opengl.ObjModel;

import world.Global;

public class Bogus extends EntityBase {
	V2D location;
	ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("bogus.obj"), null, null);
	int deadTime = 0;
	long time = 0;

	public Bogus() {
		super(Boring.me.list, 0);
		location = new V2D(160, 416);
	}

	@Override
	public void beginStep() {}

	/**
	 * Read from Boring.me when the object is built, so Boring.me must already be set: 15 units per
	 * step in fun mode, 0.33 otherwise.
	 */
	final double spd = Boring.me.fun ? 15 : 0.33;
	boolean lockMotion = false;

	@Override
	public void step() {
		time++;
		// Starting at x 160 with Borgus at 704, the gap to close is 464 units, about 1406 held
		// steps at 0.33 or 31 steps at 15; the deadTime check makes this fire only once.
		if (location.x() > Boring.me.borgus.location.x() - 80 && deadTime == 0) {
			model = ObjModel.get(BogusCore.egl, Global.contentRelative("banaan.obj"), null, null);
			Boring.me.borgus.model = ObjModel.get(BogusCore.egl, Global.contentRelative("banaan.obj"), null, null);
			Audio.play("applause", null, 1, null, 1);
			// In fun mode Borgus is given the same speed, so both figures keep sliding right
			// together.
			if (lockMotion)
				Boring.me.borgus.hspd = spd;
			deadTime = 1;
		}

		// Once the win triggers, held keys no longer move the figure, but in fun mode the locked
		// branch keeps moving it.
		if (Input.checkAnyKey() && !lockMotion && deadTime == 0) {
			if (Boring.me.fun) {
				lockMotion = true;
				Sound.playPitched("speeding away");
			}
			location.p[0] += spd;
		}
		else if (lockMotion)
			location.p[0] += spd;

		// The trigger step sets deadTime to 1 and raises it to 2 here, so the throw comes when it
		// passes 120, 119 steps later.
		if (deadTime > 0) {
			deadTime++;
			if (deadTime > 120)
				throw new WinMinigameException();
		}
	}

	@Override
	public void endStep() {}

	@Override
	public void render() {

		BogusCore.egl.modelviewMatrix().push();
		// Bounce member 0 gives the vertical offset (Borgus uses member 1); Boring steps the group
		// only in fun mode.
		BogusCore.egl.modelviewMatrix().translated(location.x(), location.y() + Boring.me.bounce.y(0), 0);
		BogusCore.egl.modelviewMatrix().scalef(32, 32, 32);
		// Base yaw is -π/8 plus a slow cosine sway, and a random jitter that grows with time % 71
		// and falls back to zero every 71 steps.
		BogusCore.egl.modelviewMatrix().rotatef(-0.3926991f + Calc.fastCos(time / 51f) * .05f + (time % 71) * Calc.random() / 1200f, 0, 1, 0);
		BogusCore.egl.modelviewMatrix().rotatef(1.5707964f + Calc.fastCos(time / 16f) * .05f + (time % 42) * Calc.random() / 800f, 1, 0, 0);
		Boring.drawShadowingModel(model, -1.25f);
		BogusCore.egl.modelviewMatrix().pop();
	}
}
