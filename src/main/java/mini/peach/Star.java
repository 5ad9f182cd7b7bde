/*
 * Background stars that shrink away by day and, at night, can be clicked to raise the plant's
 * happiness. step handles the fade, the slow spin and the click check, and render scales the
 * sprite by multiply.
 */
package mini.peach;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Star extends Entity implements Placeable2D, Scaleable2D, Rotateable2D {
	private float multiply = 1;
	private boolean death = false;
	
	public Star(V2D pos, float xscale, float yscale) {
		super(pos);
		sprite = new Sprite("star");
		this.xscale = xscale;
		this.yscale = yscale;
		angle = (float) Calc.random(Math.PI*2);
		mask = new Mask(sprite);
		// hspeed serves as a random spin rate added to angle each step, not as movement.
		hspeed = Calc.rangedRandom(0.005);
		setDepth(100);
	}

	@Override
	public void step() {
		angle += hspeed;
		if (Peach.me.god.time >= 7 && Peach.me.god.time <= 19.2) {
			// The easing divisor x/40 + 2 depends on position, for example 2 at x=0 and 12 at
			// x=400, so stars do not all fade in step.
			multiply = (float) Calc.approachDiv(multiply, 0, x/40 + 2);
			death = false;
		} else if (death) {
			multiply = Calc.approachDiv(multiply, 0, 6);
		} else {
			multiply = (float) Calc.approachDiv(multiply, 1, x/40 + 2);
			// Enlarge the hitbox only while checking for a click
			float m = 6;
			xscale *= m;
			yscale *= m;
			// A hit adds 0.04 to the plant's happiness and pops the star to 1.25 before it shrinks
			// away.
			if (Peach.me.god.clicked(this, 2)) {
				death = true;
				Peach.me.plant.happy += 0.04;
				multiply = 1.25f;
				Sound.playPitched("star", 0.25);
				new Happy(x, y);
			}
			// Restoring the scale keeps render and getXScale/getYScale working with the true size.
			xscale /= m;
			yscale /= m;
		}
	}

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
	public void render() {
		float scale = xscale * 4 * multiply;
		sprite.render(imageSingle, x, y, scale, scale, angle, ColorF.WHITE);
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
