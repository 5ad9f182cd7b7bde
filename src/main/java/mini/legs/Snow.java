/*
 * Snowflake that falls one unit per step from its start to a random depth, then restarts at the
 * top with a new depth and size. It drifts sideways as it falls.
 */
package mini.legs;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Snow extends Entity {

	private double maxY;

	public Snow(V2D pos) {
		super(pos);
		setDepth(-20);
		maxY();
	}

	private void maxY() {
		// Picks a fall limit up to 128 below the start and a scale of 0.1 to 0.2.
		maxY = ystart + Calc.random(128);
		xscale = 0.1f + (float) Calc.random(0.1);
	}

	@Override
	public void step() {
		y += 1;
		if (y >= maxY) {
			maxY();
			y = ystart;
		}
	}

	@Override
	public void render() {
		// Sways horizontally by up to 10 units, with a phase set by its position and the global
		// counter.
		Legs.me.SNOW.render(0, x + Calc.fastSin((float) (x + y + Legs.me.a) / 10f) * 10, y, xscale, xscale, 0, ColorF.WHITE);
	}
}
