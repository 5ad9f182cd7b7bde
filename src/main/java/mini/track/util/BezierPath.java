package mini.track.util;

import owg.util.euclidian.V2F;

/**
 * Bezier formula
 * r(t) = (1-t)^2*a + 2*(1-t)*t*b + t^2*c
 * t is the unit of r(t), and r(t) will be our resulting vector
 */
public final class BezierPath {
	
	private static final V2F tempVector = new V2F();
	private static final V2F tempVector2 = new V2F();
	
	public static V2F getPathVector(V2F p0, V2F p1, V2F p2, float unit) {
		// Equals p1 + (1-t)^2*(p0-p1) + t^2*(p2-p1), which is the header formula rearranged. At
		// t=0 it gives p0 and at t=1 it gives p2. Returns a shared static vector.
		return
			tempVector
				.set(p1)
				.add(tempVector2.set(p0).sub(p1), (float)Math.pow(1-unit, 2))
				.add(tempVector2.set(p2).sub(p1), unit * unit);
	}
	
	private BezierPath() { }
	
}
