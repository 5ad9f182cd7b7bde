/*
 * Holds transformed XY points together with their bounding box.
 */
package mini.track.util;

import owg.util.euclidian.V2D;

public class EdgeCollisionData {
	public double minX, minY, maxX, maxY;
	public V2D[] edgePairs;
}
