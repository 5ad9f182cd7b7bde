package owg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import mini.bossmulti.placeable.Worm;

public class CalcTest {
	/**
	 * Directions are radians with y pointing down: Worm.Direction builds its unit vectors with
	 * fastCos/-fastSin and maps vectors back through Calc.dir, so each direction must come back
	 * as itself.
	 */
	@Test
	public void directionsRoundTripThroughWorm() {
		for (Worm.Direction d : Worm.Direction.values())
			assertSame(d, Worm.Direction.deriveFromVector(d.unit));
		// Straight up on screen (negative y) is pi/2, and dir stays in [0, 2pi).
		assertEquals(Math.PI / 2, Calc.dir(0, 0, 0, -1), 1e-9);
		// Down on screen (positive y) is 3pi/2, not -pi/2.
		assertEquals(Math.PI * 1.5, Calc.dir(0, 0, 0, 1), 1e-9);
		// Length 3 at pi/2 gives y = -3, upward on screen.
		assertEquals(-3.0, Calc.dirY(3.0, Math.PI / 2), 1e-9);
	}

	/**
	 * Menus and dialogs wrap index -1 to the last entry with cyclic; turning code moves by the
	 * signed shortest difference from dirDiff.
	 */
	@Test
	public void wrapping() {
		assertEquals(4, Calc.cyclic(-1, 5));
		assertEquals(0, Calc.cyclic(5, 5));
		// A negative input still wraps to a non-negative result: -5.5 becomes 0.5.
		assertEquals(0.5f, Calc.cyclic(-5.5f, 1f), 1e-6f);
		// The difference crosses zero, so it is 0.2 in size, never about 2pi - 0.2; swapping the
		// arguments flips the sign.
		assertEquals(-0.2, Calc.dirDiff(0.1, 2 * Math.PI - 0.1), 1e-9);
		assertEquals(0.2, Calc.dirDiff(2 * Math.PI - 0.1, 0.1), 1e-9);
	}

	/** Bridge and excavate collisions treat a point as inside only when no limit call clamped it. */
	@Test
	public void limitCountsClamps() {
		// clamps[0], selected by the byte index 0, counts the limit calls that clamped.
		byte[] clamps = new byte[1];
		assertEquals(0.5, Calc.limit(0.5, 0, 1, clamps, (byte) 0), 0);
		assertEquals(0, clamps[0]);
		assertEquals(1.0, Calc.limit(3.0, 0, 1, clamps, (byte) 0), 0);
		assertEquals(0.0, Calc.limit(-3.0, 0, 1, clamps, (byte) 0), 0);
		// Two clamps; the in-range call added none.
		assertEquals(2, clamps[0]);
	}
}
