/*
 * Flower-sprite particle that drifts and spins, with its angle advancing by a vspeed that drops by
 * 0.01 each step. Its scale eases toward a goal of 0.2 to 0.5, and that goal itself slowly decays
 * to zero. It destroys itself after 120 steps.
 */
package mini.hug;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Exhaust extends Entity {
	
	private final Shake s = Hug.me.shake();
	private double goal = 0.2 + Calc.random(0.3);
	private int life = 0;
	
	/**
	 * mult scales the horizontal launch. The directional constructor passes 0 and then replaces
	 * the speed through setDirSpeed.
	 */
	public Exhaust(double x, double y, double mult) {
		super(x,y);
		sprite = Hug.me.FLOWER;
		imageSingle = (float) Calc.random(3);
		imageSpeed = 0;
		hspeed = (1+Calc.random(0.8))*mult;
		vspeed = Calc.rangedRandom(2);
		setDepth(-899);
		angle = (float) Calc.random(360);
		xscale = (float) Calc.random(0.2);
	}
	
	public Exhaust(double x, double y, double dir, double spd) {
		this(x,y,0);
		setDirSpeed(dir,spd);
		setDepth(-901);
	}
	
	public void step() {
		// The scale starts at 0 to 0.2, so it first grows toward goal and then follows goal down
		// as goal decays.
		xscale = (float) Calc.approachDiv(xscale,goal,12);
		goal = Calc.approachDiv(goal,0,300);
		life++;
		if(life >= 120) {
			destroy();
		}
		vspeed -= 0.01;
		angle += vspeed;
		x = x + hspeed;
		y = y + vspeed;
	}
	
	public void render() {
		// xscale is used for both axes, and the angle adds to the shake rotation.
		sprite.render(imageSingle,x + s.x,y + s.y,xscale,xscale,(float) (s.z/4.0)+angle,ColorF.WHITE);
	}

}
