/*
 * Maps a float to a pseudo-random value by scaling it with M and offsetting its absolute value.
 * Whether the fractional part exceeds one half then selects one of two nested fastSin/fastCos
 * formulas.
 */
package mini.track.util;

import owg.util.Calc;

public final class Pseudo {

	public static float random1(float x) {
		x = M * 2 + Math.abs(x * M * 2);
		if (x % 1 > .5f)
			return Calc.fastCos(x * 38 + Calc.fastSin(x) * 3);
		return Calc.fastSin(x * -6 + Calc.fastCos(21 - x * 43) * 7);
	}

	public static float random2(float x) {
		x = M * 4 - Math.abs(x * M * 2);
		if (x % 1 > .5f)
			return Calc.fastCos(x * -3 + Calc.fastCos(x * 9 + 23) * 3);
		return Calc.fastSin(x * 44 + Calc.fastSin(3 - x) * 8);
	}

	private static final float M = 3.1415927f;

	private Pseudo() { }
}
