/*
 * Keeps a polygon's vertices as two coordinate arrays, storing the given arrays themselves, and
 * computes the bounding box once in the constructor.
 */
package mini.track.util;

/**
 * A closed polygon as parallel coordinate arrays, with its bounding box.
 */
public final class Path {
	public final int numberOfVertices;
	public final float[] x, y;
	public final float minX, minY, maxX, maxY;

	public Path(int numberOfVertices, float[] x, float[] y) {
		this.numberOfVertices = numberOfVertices;
		this.x = x;
		this.y = y;
		// Bounds start at opposite infinities so the first vertex sets them; with zero vertices,
		// the minima stay positive infinity and the maxima negative infinity.
		float x0 = Float.POSITIVE_INFINITY, y0 = Float.POSITIVE_INFINITY, x1 = Float.NEGATIVE_INFINITY, y1 = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < numberOfVertices; i++) {
			x0 = Math.min(x0, x[i]);
			x1 = Math.max(x1, x[i]);
			y0 = Math.min(y0, y[i]);
			y1 = Math.max(y1, y[i]);
		}
		minX = x0;
		minY = y0;
		maxX = x1;
		maxY = y1;
	}
}
