/*
 * A shield that shuttles between its start point a and point b. Each step it accelerates toward
 * the current goal and swaps the goal on arrival, recording its step displacement for Payment's
 * speed interpolation when drawn.
 */
package mini.payment;

import bogus.core.BogusCore;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class SpeedShield extends Shield {
	
	public V2D a;
	public V2D b;
	public V2D goal;
	public double speed;
	
	public SpeedShield(V2D pos, double radius, V2D b, double speed) {
		super(pos, radius);
		this.a = pos.clone();
		this.b = b;
		this.goal = b;
		this.speed = speed;
	}
	
	@Override
	public void step() {
		V2D prev = pos.clone();
		pos.accelerateTowards(goal, speed);
		if(pos.equals(goal)) {
			// The identity comparison holds because goal is only ever assigned a or b themselves.
			// On arrival the visual speed resets to zero.
			goal = goal == a ? b : a;
			visualSpeed = new V2D();
		} else {
			visualSpeed = pos.clone().sub(prev);
		}
		super.step();
	}
	
	private V2D visualSpeed = new V2D();
	
	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		Payment.me.interpolateSpeed(mv, visualSpeed);
		super.render();
		mv.pop();
	}
	
	@Override
	public void infrontShadow() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		Payment.me.interpolateSpeed(mv, visualSpeed);
		super.infrontShadow();
		mv.pop();
	}
}
