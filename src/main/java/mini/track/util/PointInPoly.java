/*
 * Provides the array-based test and an overload that reads the vertex count and coordinates from a
 * Path.
 */
package mini.track.util;

/**
 * Even-odd ray casting test for whether a point lies inside a polygon.
 */
public final class PointInPoly {

	public static boolean test(int nvert, float[] vertx, float[] verty, float testx, float testy)
	{
		boolean c = false;
		// j trails i, so every edge (j, i) is tested, including the closing edge from the last
		// vertex to the first.
		for (int i = 0, j = nvert - 1; i < nvert; j = i++) {
			// The edge must straddle testy, which also keeps the divisor non-zero. The toggle
			// happens only when the crossing lies to the right of testx.
			if ( ( (verty[i] > testy) != (verty[j] > testy)) &&
					(testx < (vertx[j] - vertx[i]) * (testy - verty[i]) / (verty[j] - verty[i]) + vertx[i]) )
				c = !c;
		}
		return c;
	}
	
	public static boolean test(Path path, float testx, float testy) {
		return test (path.numberOfVertices, path.x, path.y, testx, testy);
	}
	
	private PointInPoly() { }
	
}
