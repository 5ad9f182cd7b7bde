/*
 * Sparkle particle with a random initial velocity. Gravity and horizontal damping act on it with
 * small jitter, and it destroys itself after four animation frames.
 */
package mini.legs;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;

public class Star extends Entity implements Ephemeral {

	public Star(double x, double y) {
		super(x, y);
		setDepth(-6);
		sprite = Legs.me.STAR;
		vspeed = Calc.random(0.5);
		hspeed = Calc.rangedRandom(0.2);
		imageSpeed = 0.1f + (float) Calc.random(0.15);
		xscale = 0.25f + (float) Calc.random(0.2);
		yscale = xscale;
	}

	@Override
	public void step() {
		// Adds 0.02 gravity per step while horizontal speed decays by 5%.
		vspeed += 0.02;
		hspeed *= 0.95;
		x += hspeed + Calc.rangedRandom(0.05);
		y += vspeed + Calc.rangedRandom(0.05);
		imageSingle += imageSpeed;
		// With an imageSpeed of 0.1 this takes 40 steps, and at the maximum of 0.25 it takes 16
		// steps.
		if (imageSingle >= 4) {
			destroy();
		}
	}
}
