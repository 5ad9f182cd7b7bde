package owg.util.euclidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mini.gallery.Cylinder;

public class V3Test {
	/**
	 * Cross products are right-handed, setCross works when this is also an operand, createCross
	 * leaves this alone; the cameras build their bases from these (vy = Z x vx, vz = vx x vy).
	 */
	@Test
	public void crossProductsAreRightHanded() {
		assertTrue(V3D.testStandardVectors());
		assertTrue(V3F.testStandardVectors());

		// A counterclockwise triangle seen from +Z has the normal +Z.
		V3F n = Cylinder.getTriangleNormal(new V3F(0, 0, 0), new V3F(2, 0, 0), new V3F(0, 3, 0));
		assertEquals(new V3F(0, 0, 1), n);

		// (3, 4, 0) / 5 = (0.6, 0.8, 0).
		V3D vx = new V3D(3, 4, 0).normalize();
		assertEquals(1, vx.len(), 1e-12);
		// Z x (0.6, 0.8, 0) = (-0.8, 0.6, 0). createCross returns a new vector, and the next
		// assertion shows V3D.Z unchanged.
		V3D vy = V3D.Z.createCross(vx).normalize();
		assertEquals(new V3D(0, 0, 1), V3D.Z);
		V3D vz = new V3D().setCross(vx, vy);
		assertEquals(0, vx.dot(vy), 1e-12);
		assertEquals(-0.8, vy.x(), 1e-12);
		assertEquals(0.6, vy.y(), 1e-12);
		assertEquals(1, vz.z(), 1e-12);

		V3F f = new V3F(1, 2, 3);
		// (1,2,3) x (4,5,6) = (2*6-3*5, 3*4-1*6, 1*5-2*4) = (-3, 6, -3). The clone keeps f intact
		// for the next line.
		assertEquals(new V3F(-3, 6, -3), f.clone().setCross(new V3F(4, 5, 6)));
		// Any vector crossed with itself is exactly zero, even when this is an operand.
		assertEquals(0, f.clone().setCross(f).len(), 0);
	}

	/** toString is the text the serializer and the editor write; the String constructor reads it. */
	@Test
	public void textRoundTrip() {
		V3D d = new V3D(1.25, -3, 1e-7);
		assertEquals(d, new V3D(d.toString()));
		V3F f = new V3F(0.1f, 2, -7.5f);
		assertEquals(f, new V3F(f.toString()));
		// Spaces after the commas are optional when reading.
		assertEquals(new V3F(1, 2, 3), new V3F("1, 2,3"));
	}
}
