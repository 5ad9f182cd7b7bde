/*
 * Sprite that launches at speed 7 in direction 90 plus a small random offset, animating at 0.1
 * frames per step. Its horizontal speed grows by 1% each step, and it is drawn a quarter size with
 * a shared shake offset.
 */
package mini.hug;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Birgus extends Entity {
	
	private Shake s = Hug.me.shake();
	
	public Birgus(double x, double y) {
		super(x, y);
		Sound.playPitched("birgus");
		sprite = Hug.me.BIRGUS;
		imageSingle = (float) Calc.random(2);
		imageSpeed = 0.1F;
		setDirSpeed(90+Calc.rangedRandom(5), 7);
		// Mirrors the sprite when the random direction gives a positive horizontal component.
		if(hspeed > 0)
			xscale = -1;
	}
	
	public void step() {
		// Compounding 1% per step makes any sideways drift grow geometrically.
		hspeed *= 1.01;
		super.step();
	}
	
	public void render() {
		sprite.render(imageSingle,x + s.x,y + s.y,0.25F * xscale,0.25F,(float) (s.z/8.0),ColorF.WHITE);
	}

}
