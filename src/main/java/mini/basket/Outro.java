/*
 * Fades out a full-screen texture while counting through a chain of alarms. start() plays a "win"
 * note, moves the shared Basket background and sets full alpha with inverting blend. Alarms 0 to 5
 * each play a note (except 4) and set the next alarm to 20; alarm 5 also stops and recentres the
 * background. Alarm 6 awards the win medal and sets alarm 7 to 120, and alarm 7 throws
 * NextLevelException. step() lowers colour and alpha each step.
 */
package mini.basket;

import audio.Audio;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Outro extends OwgEntity2D implements Placeable2D, Startable2D {

	public Outro(V2D pos) {
		super(pos);
		texture = TextureLib.tex("health");
	}

	@Override
	public void start() {
		Audio.play("win", null, .75, null, .5);

		alarm[0] = 20;
		Basket.instance(Basket.class).background.pos.set(-993.6, -558.9000000000001);
		((ColorF.ColorFMutable) color).c[3] = 1;
		// Stretches the texture by 432/256 across and 243/256 down, so a 256-unit-square texture
		// covers 432 by 243 from its top-left corner.
		xScale = 432 / 256f;
		yScale = 243 / 256f;
		orientation = Compass.NORTHWEST;
		bm = BlendMode.INVERT;
	}

	protected void alarmTriggered(int index) {
		if (index < 6) {
			if (index != 4)
				Audio.play("win", null, .5, null, .5 + (1 + (index == 3 ? 4 : index)) / 12d);
			alarm[index + 1] = 20;
			if (index == 5) {
				Basket.instance(Basket.class).background.speed.set(0, 0);
				Basket.instance(Basket.class).background.pos.set(0, 0);
			}
		}
		else if (index == 6) {
			alarm[7] = 120;
			BasketSpawner.winMedal.award();
		}
		else
			throw new NextLevelException();
	}

	public void step() {
		if (color.getAlpha() > 0) {
			// Subtracts 1/120 per step, so alpha goes from 1 to 0 in 120 steps; the guard stops
			// the fade once alpha is no longer positive.
			final float fudge = .5f / 60f;
			((ColorF.ColorFMutable) color).c[0] -= fudge;
			((ColorF.ColorFMutable) color).c[1] -= fudge;
			((ColorF.ColorFMutable) color).c[2] -= fudge;
			((ColorF.ColorFMutable) color).c[3] -= fudge;
		}
		super.step();
	}

	public void render() {
		super.render();
	}
}
