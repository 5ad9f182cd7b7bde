/*
 * Pushes apart overlapping circles of one radius, moving both positions in place through their
 * backing arrays and changing only x and y. The float and double overloads follow the same steps.
 */
package mini.track.util;

import java.util.List;

import owg.util.euclidian.VXD;
import owg.util.euclidian.VXF;

public final class BallRepeller {

	/**
	 * Repels overlapping balls in the list out of each other.
	 */
	public static void repel(List<? extends VXF> ballz, float radius) {
		// Each unordered pair is visited once, since j < i. The pass is single, so moving a pair
		// can create a new overlap with a pair checked earlier.
		for (int i = 0; i < ballz.size(); i++) {
			for (int j = 0; j < i; j++) {
				final VXF p1 = ballz.get(i), p2 = ballz.get(j);
				final float d = (float)Math.sqrt(Math.pow(p2.x() - p1.x(), 2) + Math.pow(p2.y() - p1.y(), 2));
				// Example with radius 1, p1 (0,0) and p2 (1,0): d = 1 < 2, the centre is (0.5,0)
				// and the direction is (1,0). p1 moves to (-0.5,0) and p2 to (1.5,0), exactly 2
				// apart.
				if (d < (2f * radius)) {
					float cx = (p1.x() + p2.x()) / 2;
					float cy = (p1.y() + p2.y()) / 2;
					float dx, dy;

					// Nearly coincident points have no usable direction, so the fixed direction
					// (1,1) is used instead. It is not unit length, so these two end up 2√2·radius
					// apart rather than 2·radius.
					if (d <= 0.001f) {
						dx = 1;
						dy = 1;
					}
					else {
						dx = (p2.x() - p1.x()) / d;
						dy = (p2.y() - p1.y()) / d;
					}

					p1.array()[0] = cx - (dx * radius);
					p1.array()[1] = cy - (dy * radius);
					p2.array()[0] = cx + (dx * radius);
					p2.array()[1] = cy + (dy * radius);
				}
			}
		}
	}
	
	/**
	 * Repels overlapping balls in the list out of each other.
	 */
	public static void repel(List<? extends VXD> ballz, double radius) {
		for (int i = 0; i < ballz.size(); i++) {
			for (int j = 0; j < i; j++) {
				final VXD p1 = ballz.get(i), p2 = ballz.get(j);
				final double d = Math.sqrt(Math.pow(p2.x() - p1.x(), 2) + Math.pow(p2.y() - p1.y(), 2));
				if (d < (2 * radius)) {
					double cx = (p1.x() + p2.x()) / 2;
					double cy = (p1.y() + p2.y()) / 2;
					double dx, dy;

					if (d <= 0.001) {
						dx = 1;
						dy = 1;
					}
					else {
						dx = (p2.x() - p1.x()) / d;
						dy = (p2.y() - p1.y()) / d;
					}

					p1.array()[0] = cx - (dx * radius);
					p1.array()[1] = cy - (dy * radius);
					p2.array()[0] = cx + (dx * radius);
					p2.array()[1] = cy + (dy * radius);
				}
			}
		}
	}
	
	private BallRepeller() { }
	
}
