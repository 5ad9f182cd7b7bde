/*
 * Keeps its texture hidden until start() plays looping music, shows it and records the wall-clock
 * start time. From then on, render() draws the texture through timed stages, each with its own
 * colour and blend mode and a 200 ms back-and-forth shake, and draws nothing once the age reaches
 * 8400 ms. Separately, alarm 0, set to 550 in the constructor, spawns an IntroMessage at the same
 * position. destroy() stops music channel 0.
 */
package mini.basket;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.TextureLib;

public class Intro extends OwgEntity2D implements Placeable2D, Startable2D {
	/**
	 * Start time in milliseconds; it stays Long.MIN_VALUE until start(), and until then the entity
	 * is invisible, so render() returns before reading it.
	 */
	long start;

	public Intro(V2D pos) {
		super(pos);
		bm = null;
		texture = TextureLib.tex("illness");
		start = Long.MIN_VALUE;
		setVisible(false);
		alarm[0] = 550;
	}

	protected void alarmTriggered(int index) {
		new IntroMessage(pos.clone());
	}

	@Override
	public void destroy() {
		super.destroy();

		Audio.stopMusic(0);
	}

	@Override
	public void start() {

		Audio.playMusic(-1, 0, .5, new String[] { "yes.ogg" });
		this.setVisible(true);
		start = System.currentTimeMillis();
	}

	public void step() {
		super.step();
	}

	public void render() {
		if (!isVisible())
			return;

		// The age is offset by 300 ms, and a negative age is raised in 200 ms steps so the early
		// frames reuse the beat cycle instead of giving a negative stage; for example -300 becomes
		// -100, then 100, which is stage 0.
		long age = System.currentTimeMillis() - this.start - 300;
		while (age < 0)
			age += 200;

		V2D p = pos.clone();
		// beat runs from -100 to 99 over each 200 ms, stages last 2000 ms, and subStage is the 200
		// ms slot within a stage; for example age 2150 gives beat 50, stage 1, subStage 0.
		int beat = (int) (-100 + (age % 200));
		int stage = (int) (age / 2000);
		int subStage = (int) (age / 200 % 10);
		// Drawing ends for good at age 8400 ms (stage 4, slot 2), because age only grows.
		if ( (stage == 4 && subStage >= 2) || (stage > 4)) {
			return;
		}

		if (stage == 0) {
			// grayout
			BogusCore.egl.setColor(1, 1, 1, .5f);
			BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
		}
		else if (stage == 1) {
			// double pix
			BogusCore.egl.setColor(1, 1, 1, .5f);
			BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
		}
		else {
			// bgr
			if (stage == 2)
				BogusCore.egl.setColor(0, 1, 0, .5f);
			else
				BogusCore.egl.setColor(1, 0, 1, .5f);
			BogusCore.egl.setBlendMode(BlendMode.ADD);
		}

		// Stages 0 to 2 shake sideways and stages 2 and later shake up and down, by beat/8 in
		// integer division, so by -12 to 12 units.
		if (stage < 3)
			p.p[0] += beat / 8;
		if (stage > 1)
			p.p[1] += beat / 8;

		drawTexture(texture, 0, p, Compass.CENTER, 1, 1, 0);
		// Stages 1 and 2 add a second copy moved left by beat/4; with beat 50 the first copy sits
		// at +6 and the second at 6 - 12 = -6.
		if (stage == 1 || stage == 2) {
			p.p[0] -= beat / 4;
			drawTexture(texture, 0, p, Compass.CENTER, 1, 1, 0);
		}

		// Resets blending so entities drawn after this one are not tinted by the stage mode.
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
	}
}
