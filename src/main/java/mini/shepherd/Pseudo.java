/*
 * State is a single seed, rewritten by each call from the previous seed, the argument and the
 * fixed add and multiply values, then wrapped by Calc.cyclic between 0.001 and Double.MAX_VALUE.
 */
package mini.shepherd;

import owg.util.Calc;

// Deterministic pseudo-random generator whose state is advanced on every call.
public class Pseudo {
	private double seed;
	private final double add;
	private final double multiply;
	
	public Pseudo(double s, double a, double m) {
		seed = s;
		add = a;
		multiply = m;
	}
	
	public double random(double x) {
		double x_add = x + add;
		seed = Calc.cyclic((seed + Math.pow(x_add * multiply, 2 * Calc.fastCos((float)x)) + add) * multiply, 0.001d, Double.MAX_VALUE);
		// Returns the seed's fractional part scaled by x.
		return seed % 1d * x;
	}
	
	public double rangedRandom(double x) {
		// Doubles the span and shifts it down; for x = 3 the result is random(6) minus 3, centred
		// on zero.
		return -x + random(x * 2);
	}
}
