/*
 * Lists motion patterns for Junko sprites, each holding five SubAnimator slots for x, y, xscale,
 * yscale and angle, where a null slot adds nothing. Junko adds every non-null slot's result to its
 * own state each step, passing Fenlanix.animation as the time.
 */
package title.fenlanix;

import owg.util.Calc;

public enum Animator {
	JITTER(
			(junko, time) -> (float) Calc.random(0.5),
			(junko, time) -> (float) Calc.random(0.51),
			null, null, null
	),
	SCALE_JITTER(
			null, null,
			(junko, time) -> (float) Calc.rangedRandom(0.01),
			(junko, time) -> (float) Calc.rangedRandom(0.01),
			null
	),
	V_BOB(
			null, (junko, time) -> Calc.fastSin(time / 20) * 0.4f, null,
			null, null
	),
	H_BOB(
			(junko, time) -> Calc.fastCos(time / 20) * 0.3f, null, null,
			null, null
	),
	ANGLE_BOB(
			null, null, null, null, 
			(junko, time) -> Calc.fastCos(time / 21) * 0.05f
	),
	ANGLE_JITTER(
			null, null, null, null, 
			(junko, time) -> (float) Calc.random(0.1)
	),
	XSCALE_BOB(
			null, null, (junko, time) -> Calc.fastSin(time / 17) * 0.0052f,
			null, null
	),
	YSCALE_BOB(
			null, null, null,
			(junko, time) -> Calc.fastCos(time / 17) * 00.00522f, null
	),
	/**
	 * Uses the x slot only for its side effect: on about one step in ten it swaps the sprite, and
	 * it adds 0 to x.
	 */
	JUNKULATOR((junko, time) -> {
		if (Math.random() > 0.9) junko.junkulate();
		return 0;
	}, null, null, null, null),
	FLY_H((junko, time) -> (float)junko.pos.x() / 30, null, null, null, null),
	FLY_V(null, (junko, time) -> (float)junko.pos.y() / 30, null, null, null),
	/**
	 * time % 20 runs 0 to 19.5 in steps of 0.5, so this pushes left by up to 19.5 per step;
	 * FLY_NEG_V shifts the time by 10 so the two cycles are out of phase.
	 */
	FLY_NEG_H((junko, time) -> -(time % 20), null, null, null, null),
	FLY_NEG_V(null, (junko, time) -> -((time + 10) % 20), null, null, null)
	;
	
	public final SubAnimator x, y, xscale, yscale, angle;
	Animator(SubAnimator x, SubAnimator y, SubAnimator xscale, SubAnimator yscale,
			SubAnimator angle)
		{
		this.x = x; this.y = y; this.xscale = xscale; this.yscale = yscale; this.angle=angle;
		}
	/**
	 * Cached once because values() returns a new array on each call, and Junko picks from it at
	 * random.
	 */
	static final Animator[] values = values();
	}
