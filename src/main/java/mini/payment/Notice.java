/*
 * Small drifting particle. It spawns within Calc.rangedRandom(16) of pos on each axis and moves
 * each step in a random direction, at a speed of up to Calc.random(4). An alarm destroys it after
 * 20 + (int) Calc.random(11) ticks.
 */
package mini.payment;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class Notice extends YDepthEntity{

	private final Sprite sprite;

	private final V2D spd = new V2D(Calc.rangedRandom(1), Calc.rangedRandom(1)).normalize().multiply(Calc.random(4));

	public Notice(V2D pos, Sprite sprite) {
		// The clone leaves the caller's vector in place, since Money passes the same pos to four
		// notices.
		super(pos.clone().add(Calc.rangedRandom(16), Calc.rangedRandom(16)));
		this.sprite = sprite;
		alarm(20 + (int) Calc.random(11), () -> destroy());
	}

	@Override
	public void step(){
		pos.add(spd);
		super.step();
	}

	@Override
	public void render(){
		final MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		Payment.me.interpolateSpeed(mv, spd);
		sprite.render(0, pos.x(), pos.y(), 0.5f, 0.5f, 0);
		mv.pop();
	}

	@Override
	protected double getZ() {
		return 150;
	}

}
