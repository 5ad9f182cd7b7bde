/*
 * Maps unit in [0,1) to a point on a capsule outline centred at the origin. Each quarter covers
 * one side: the straight edge at y = -halfHeight, the sine-bulged right end, the straight edge at
 * y = +halfHeight, then the bulged left end. The result lives in one shared vector.
 */
package mini.track.util;

import owg.util.Calc;
import owg.util.euclidian.V2F;

public final class CapsulePath {

	private static final V2F tempVector = new V2F();
	
	public static V2F getPathVector(float halfWidth, final float halfHeight, final float buttWidth, float unit) {
		if (unit < 0.25f) {
			float unit2 = unit * 4;
			return tempVector.set(-halfWidth + (halfWidth * (unit2 * 2)), -halfHeight);
		}
		if (unit < 0.5f) {
			float unit2 = (unit - 0.25f) * 4;
			// Example: unit 0.375 gives unit2 0.5, so the point is (halfWidth + buttWidth, 0), the
			// widest point of the bulge.
			return tempVector.set(halfWidth + (Calc.fastSin(3.1415927f * unit2) * buttWidth), -halfHeight + ((halfHeight) * (unit2 * 2)));
		}
		if (unit < 0.75f) {
			float unit2 = (unit - 0.5f) * 4;
			return tempVector.set(halfWidth + (halfWidth * (-unit2 * 2)), halfHeight);
		}
		float unit2 = (unit - 0.75f) * 4;
		return tempVector.set(-halfWidth - (Calc.fastSin(3.1415927f * unit2) * buttWidth), halfHeight + ((halfHeight) * (-unit2 * 2)));
	}
	
	private CapsulePath() { }
	
}
