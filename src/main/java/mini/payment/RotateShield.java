/*
 * A shield that circles a centre, which is either a fixed start point or a moving target entity.
 * Each step adds speed to the angle and recomputes the position from scratch. It also keeps the
 * offset to the next step's position so that render and infrontShadow can apply Payment's speed
 * interpolation around the base drawing.
 */
package mini.payment;

import bogus.core.BogusCore;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class RotateShield extends Shield {

	public double angle;
	public double distance;
	public double speed;
	public final MinEntity target;
	public final V2D start;
	
	public RotateShield(V2D pos, double radius, double angle, double distance, double speed) {
		// The copy passed to super is only temporary: pos is overwritten once angle and distance
		// are set.
		super(pos.clone(), radius);
		target = null;
		start = pos;
		this.angle = angle;
		this.distance = distance;
		this.speed = speed;
		this.pos = getPosition(angle);
	}
	
	public RotateShield(MinEntity target, double radius, double angle, double distance,
			double speed) {
		super(target.pos.clone(), radius);
		this.target = target;
		this.start = null;
		this.angle = angle;
		this.distance = distance;
		this.speed = speed;
		this.pos = getPosition(angle);
	}

	public V2D getPosition(double angle) {
		V2D offset = new V2D(Calc.dirX(distance, angle), Calc.dirY(distance, angle));
		// Target mode lifts the offset 40 units upward and lets TargetShield add the entity's
		// current position. Fixed mode adds the offset to a copy of start, so start itself is not
		// moved here.
		return target != null ? TargetShield.getPosition(target, offset.clone().add(ALWAYS_OFFSET)) : start.clone().add(offset);
	}
	
	private static final V2D ALWAYS_OFFSET = new V2D(0, -40);
	
	private V2D visualSpeed = new V2D();

	@Override
	public void step() {
		angle += speed;
		pos = getPosition(angle);
		// This is the displacement to where the shield will be one step ahead, at angle + speed,
		// not the movement just made.
		visualSpeed = getPosition(angle + speed).sub(pos);
		super.step();
	}
	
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
