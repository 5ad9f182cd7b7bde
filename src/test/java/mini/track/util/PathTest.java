/*
 * Checks that a six-corner L-shaped path answers point-in-polygon queries and reports its bounding
 * box.
 */
package mini.track.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PathTest {
	@Test
	public void regionPolygonTestsAndBounds() {
		// An L-shaped region, as RegionManager and MuddyZone test against.
		Path p = new Path(6, new float[] { 0, 10, 10, 4, 4, 0 }, new float[] { 0, 0, 4, 4, 10, 10 });
		assertTrue(PointInPoly.test(p, 2, 8));
		assertTrue(PointInPoly.test(p, 8, 2));
		// (8, 8) lies in the square notch cut out of the 10x10 box, so it is outside.
		assertFalse(PointInPoly.test(p, 8, 8));
		assertEquals(0, p.minX, 0);
		assertEquals(10, p.maxX, 0);
		assertEquals(0, p.minY, 0);
		assertEquals(10, p.maxY, 0);
	}
}
