/*
 * Decorative worm that starts at a random point, heading, speed and spin inside an 864 by 486
 * area. It wraps around the edges and is drawn five times so it stays whole while crossing a
 * border.
 */
package mini.worms;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class BgWorm extends Entity {

	public BgWorm(float scale) {
		super(Calc.random(864d), Calc.random(486d));
		setDepth(100);
		this.xscale = scale;
		this.angle = (float) Calc.random(6.28);
		setDirSpeed(Calc.random(360d), Calc.random(1d));
	}
	
	@Override
	public void step() {
		super.step();
		// Wraps by one full width or height; a worm at x = 870 moves to x = 6.
		if ( x > 864 ) x -= 864; if ( y > 486 ) y -= 486;
		if ( x < 0 ) x += 864; if ( y < 0 ) y += 486;
		// The spin rate grows with horizontal speed, and its direction follows the sign of
		// vertical speed.
		angle += Math.signum(vspeed) * Math.abs(hspeed / 40d);
	}

	@Override
	public void render() {
		// The copies shifted one area left, right, up and down fill in whatever part lies past an
		// edge.
		Worms.me.wackyWorm.render(0d, x, y, xscale, xscale, angle, ColorF.WHITE);
		Worms.me.wackyWorm.render(0d, x + 864d, y, xscale, xscale, angle, ColorF.WHITE);
		Worms.me.wackyWorm.render(0d, x - 864d, y, xscale, xscale, angle, ColorF.WHITE);
		Worms.me.wackyWorm.render(0d, x, y + 486d, xscale, xscale, angle, ColorF.WHITE);
		Worms.me.wackyWorm.render(0d, x, y - 486d, xscale, xscale, angle, ColorF.WHITE);
	}
	
}
