/*
 * Spawns a particle that shoots upward with a random sideways drift. Its upward speed grows by 1
 * each step while y is also pulled 1% toward 0. It is destroyed once it passes y = -128.
 */
package mini.ads;

import fenlanix.deprecated.Entity;

import owg.util.Calc;

public class BorgusBurst extends Entity {
	
	public BorgusBurst(double x, double y) {
		super(x, y);
		vspeed = -10 - Calc.random(3);
		hspeed = Calc.rangedRandom(1);
	}
	
	@Override
	public void step() {
		hspeed *= 1.01;
		y *= 0.99;
		vspeed -= 1;
		y += vspeed;
		x += hspeed;
		if (y <= -128) destroy();
	}
	
	@Override
	public void render() {
		Ads.me.renderBorgus(x, y);
	}
	
}
