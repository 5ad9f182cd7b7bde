/*
 * Rain overlay entity with a small random tilt whose scale and angle can be set in the editor. It
 * animates by choosing a frame from its x position and the global counter Legs.me.a.
 */
package mini.legs;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;

public class Rain extends Entity implements Scaleable2D, Rotateable2D {

	public Rain(V2D pos) {
		super(pos);
		setDepth(-9);
		// Starts with a random tilt of at most 0.02 either way.
		setAngle((float) Calc.rangedRandom(0.02), false);
	}

	@Override
	public void step() {
	}

	@Override
	public void render() {
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		// The frame index is (x + a/7.5) mod 4, so the rain cycles over time and each instance
		// starts at its own phase; for example x=10 and a=15 give (10+2) mod 4 = 0.
		Legs.me.RAIN.render((x + Legs.me.a / 7.5f) % 4, x, y, xscale, yscale, angle, Legs.GHOST);
		// Puts back the NORMAL_PRE blend mode so later draws are not left in NORMAL.
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	}

	/**
	 * @return the angle
	 */
	@Override
	public float getAngle() {
		return angle;
	}

	@Override
	public void setAngle(float newAngle, boolean tentative) {
		angle = newAngle;
	}

	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		xscale = newXScale;
		yscale = newYScale;
	}

	@Override
	public float getXScale() {
		return xscale;
	}

	@Override
	public float getYScale() {
		return yscale;
	}

}
