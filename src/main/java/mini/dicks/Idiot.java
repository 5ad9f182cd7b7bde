/*
 * Pedestrian that walks left across the carving screen. The st field drives three states. In state
 * 0 it bobs, becomes Kast's aim target when the mouse is near, and is removed 128 units past the
 * left edge. In state 1, set by prepareYourAnus, it only bobs. In state 2, set by getRekt, it
 * drifts sideways while prog counts steps. After about 30 steps it records a death, destroys
 * itself and spawns an Explosion that carries its speed.
 */
package mini.dicks;

import audio.Audio;

import bogus.userInput.Input;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Idiot extends OwgEntity2D {

	static final float SCALE = 0.5f;
	Kast k;
	int st;
	double prog;

	public Idiot(Kast k, V2D pos, float hspeed) {
		super(pos, -1);
		this.k = k;
		orientation = Compass.SOUTH;
		// Mirrored at random by negating the x scale.
		xScale = SCALE * (Math.random() < 0.5 ? -1 : 1);
		yScale = SCALE;
		speed.p[0] = -hspeed;
		// (int) (1 + random * 3) gives 1, 2 or 3.
		texture = TextureLib.tex("idiot" + ((int) (1 + Math.random() * 3)));
		st = 0;
		prog = Calc.random();
	}

	public void step() {
		super.step();
		if (st < 2) {
			// prog gains 1/30 per step and wraps at 1, so one bob lasts 30 steps, squashed to 0.9
			// height in the second half.
			prog = (prog + .5 / 15) % 1;
			yScale = SCALE * (prog < .5 ? 1 : .9f);
			if (st == 0) {
				// Distance is measured to a point half the sprite height above pos, within 0.66 of
				// its width.
				if (Calc.dist(Input.mouseX, Input.mouseY, pos.x(), pos.y() - .5 * getHeight()) < getWidth() * .66)
					k.aimAt = this;
				if (pos.x() < -128)
					destroy();
			}
		} else if (st == 2) {
			// When fourstage is even, pos moves sideways by ((fourstage / 2) - .5) * prog * 3 each
			// step, a push that grows as prog counts up.
			if (k.dicks.fourstage % 2 == 0)pos.p[0] += ((k.dicks.fourstage / 2) - .5) * prog * 3;
			// prog enters state 2 as a fraction below 1 left from bobbing, so it passes 30 after
			// about 30 steps.
			prog++;
			if (prog > 30) {
				Graveyard.incrementMassGrave(Killable.PEDESTRIAN);
				destroy();
				// The explosion is placed back by half of the latest sideways push and takes the
				// pedestrian's current speed.
				Explosion e = new Explosion(pos.clone().add(-((k.dicks.fourstage / 2) - .5) * prog * 3 / 2, 0));
				e.speed.set(speed);
			}
		}
	}

	public void prepareYourAnus() {
		st = 1;
	}

	public void getRekt() {
		Audio.play("hit", null, 1.0, null, .95 + Math.random() * .1);
		Audio.play("scream" + ((int) (1 + Math.random() * 3)), null, 1.0, null, .95 + Math.random() * .1);
		st = 2;
		imageIndex = 1;
	}
}
