/*
 * Approximates a unit normal for the quad a-b-c-d by adding the cross-product normals of triangles
 * abc and bcd, halving the sum and normalizing it. Both helpers write into shared static vectors,
 * so each call overwrites the vector returned by the previous one.
 */
package mini.track.util;

import owg.util.euclidian.V3F;

public final class ApproximateQuadNormalCalculator {

	private static final V3F quadNormal = new V3F();
	
	public static V3F approximateNormal(V3F a, V3F b, V3F c, V3F d) {
		// Each computeNormal result is consumed by add before the next call overwrites the shared
		// triangle vector.
		return quadNormal
				.set(0, 0, 0)
				.add(computeNormal(a, b, c))
				.add(computeNormal(b, c, d))
				.multiply(0.5f)
				.normalize();
	}
	
	private static final V3F triangleNormal = new V3F();
	
	/**
	 * Returns the unnormalized cross product of (b - a) and (c - a).
	 */
	private static V3F computeNormal(V3F a, V3F b, V3F c) {
		V3F u = b.clone().sub(a);
		V3F v = c.clone().sub(a);
		
		return triangleNormal.set(
				(u.y()*v.z() - u.z()*v.y()),
				(u.z()*v.x() - u.x()*v.z()),
				(u.x()*v.y() - u.y()*v.x()));
	}
	
	private ApproximateQuadNormalCalculator() { }
	
}
