/*
 * A circular obstacle that fades in and then hurts Bogus whenever Bogus stands near its base.
 * Damage has two stages: weaken() marks it weak, and only after that does each hurt() take a life.
 * At zero lives it is destroyed, spawns a Collapse and weakens the shield set by setWeakenNext,
 * which lets shields form a chain.
 */
package mini.payment;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Shield extends YDepthEntity implements Shadowed, SingleCircleCollider, InfrontShadow {

	private final double radius;
	private final float scale;
	private int life = 8;
	private boolean weak = false;
	private Shield weakenNext;
	private float in = 0;
	
	public void setWeakenNext(Shield s) {
		weakenNext = s;
	}
	
	@Override
	public void step() {
		// in rises by 0.025 a step, so the fade-in lasts about 40 steps. Collision and hurting
		// Bogus start only once in reaches 1.
		if(in < 1) {
			in += 0.025f;
		} else {
			// The check is taken from the circle's base, one radius below its centre, using a
			// tighter distance of 0.7 times the radius.
			V2D base = pos.clone().add(0, radius);
			if(base.distance(((Bogus)Payment.me.bogus).pos) < radius * 0.7) {
				Payment.me.bogus.hurt();
			}
		}
		super.step();
	}
	
	public boolean weaken() {
		if(!weak) {
			weak = true;
			Sound.playPitched("shield weaken");
			return true;
		} else {
			return false;
		}
	}
	
	public boolean hurt() {
		if(weak) {
			life--;
			Sound.playPitched("shield hurt");
			if(life <= 0) {
				Sound.playPitched("shield destroy");
				Sound.playPitched("crumble");
				destroy();
				new Collapse(pos.clone().add(0, radius), scale);
				if(weakenNext != null)
					weakenNext.weaken();
			}
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean canCollide() {
		if(in >= 1) {
			return true;
		}
		return false;
	}
	
	public Shield(V2D pos, double radius) {
		super(pos);
		this.radius = radius;
		this.scale = (float) radius / 32f;
	}

	@Override
	public double getRadius() {
		return radius;
	}

	@Override
	public V2D getPosition() {
		return pos;
	}

	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x() + Calc.rangedRandom(0.2), pos.y() + Calc.rangedRandom(0.2), 0);
		// Spawn pop: at in = 0 the scale doubles, and at in = 0.5 it is about 1.004, so the shield
		// snaps quickly to its normal size.
		float s = scale * (float)(1.0 + Math.pow(1f - in, 8.0f));
		if(in < 1) {
			BogusCore.egl.setColor(new ColorF(ColorF.WHITE, in));
		}
		mv.scalef(s, s, 1);
		Payment.me.shield.render(weak ? 1 : 0, 0, 0);
		if(weak) {
			// The overlay frame is 10 - life, which goes from 2 at full life up to 9 with one life
			// left.
			Payment.me.shield.render(10 - life, 0, 0);
		}
		if(in < 1) {
			BogusCore.egl.setColor(ColorF.WHITE);
			Payment.me.warn.render(0, 0, (in % 0.3) * 10.0);
		}
		mv.pop();
	}

	@Override
	public void shadow() {
		Payment.me.shadow.render(0, pos.x(), pos.y() + scale * 32f, scale, scale * 0.5f, 0);
	}

	@Override
	protected double getZ() {
		return 100;
	}

	@Override
	public void infrontShadow() {
		if(canCollide()) {
			Payment.me.shieldBack.render(weak ? 1 : 0, pos.x(), pos.y(), scale, scale, 0);
		}
	}
}
