package owg.util.euclidian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MatrixStackTest {
	/**
	 * Tolerance for results that go through sin, cos or division.
	 */
	private static final float E = 1e-4f;

	/**
	 * Like glTranslate/glRotate/glScale, the operation given last applies first to the vertex, and
	 * pop restores the matrix that push saved.
	 */
	@Test
	public void operationsComposeLikeGLAndPopRestores() {
		MatrixStack mv = new MatrixStack(1, "test");
		mv.translatef(10, 0, 0);
		mv.push();
		mv.rotatef((float) Math.PI / 2, 0, 0, 1);
		mv.scalef(2, 3, 1);
		float[] p = {1, 1, 0};
		mv.transform(p);
		// scale (2,3), then a counterclockwise quarter turn (-3,2), then the translation.
		assertArrayEquals(new float[] {7, 2, 0}, p, E);

		mv.push();
		// Done in doubles and thrown away by the matching pop.
		mv.translated(100, 100, 100);
		mv.pop();
		// Back to the matrix saved by the first push, a translation by 10 only, so (1, 1) becomes
		// (11, 1).
		mv.pop();
		// A two-component point is accepted as well.
		p = new float[] {1, 1};
		mv.transform(p);
		assertArrayEquals(new float[] {11, 1}, p, E);

		// A direction (w = 0) is not moved by the translation.
		float[] dir = {0, 1, 0, 0};
		mv.transform(dir);
		assertArrayEquals(new float[] {0, 1, 0, 0}, dir, E);
	}

	/**
	 * getArray() is row-major with the translation in [3], [7], [11] (callers read it there);
	 * transpose4x4f gives GL's column-major order, and mult takes row-major arrays.
	 */
	@Test
	public void storageIsRowMajor() {
		MatrixStack mv = new MatrixStack(1, "test");
		mv.translatef(4, 5, 6);
		float[] m = mv.getArray();
		assertEquals(4, m[3], 0);
		assertEquals(5, m[7], 0);
		assertEquals(6, m[11], 0);
		float[] gl = m.clone();
		MatrixStack.transpose4x4f(gl);
		assertArrayEquals(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 4, 5, 6, 1}, gl, 0);

		MatrixStack other = new MatrixStack(1, "other");
		other.scalef(2, 2, 2);
		// other is a scale by 2 applied after a translation by (4, 5, 6): (1, 0, 0) becomes (5, 5,
		// 6), then (10, 10, 12).
		other.mult(m);
		float[] p = {1, 0, 0};
		other.transform(p);
		assertArrayEquals(new float[] {10, 10, 12}, p, E);

		float[] inv = other.getInverse();
		// A matrix times its own inverse gives the identity, within E.
		other.mult(inv);
		assertArrayEquals(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, other.getArray(), E);
	}

	/** The projections the worlds set up map their view volumes onto normalized device coordinates. */
	@Test
	public void projectionsMapToNDC() {
		MatrixStack pm = new MatrixStack(1, "projection");
		// Top-left origin with y down: bottom is 486 and top is 0.
		pm.ortho(0, 864, 486, 0, -1, 1);
		float[] topLeft = {0, 0, 0}, bottomRight = {864, 486, 0};
		pm.transform(topLeft);
		pm.transform(bottomRight);
		assertArrayEquals(new float[] {-1, 1, 0}, topLeft, E);
		assertArrayEquals(new float[] {1, -1, 0}, bottomRight, E);

		pm.identity();
		// 90 degree vertical field, aspect 2, near plane 1, far plane 100.
		pm.perspective((float) Math.PI / 2, 2, 1, 100);
		assertEquals(1, pm.getZNear(), 0);
		assertEquals(100, pm.getZFar(), 0);
		MatrixStack mv = new MatrixStack(1, "modelview");
		// The eye sits at y = -10, looking at the origin with +Z up, so the origin lies 10 ahead,
		// at view z -10.
		mv.lookAt(new V3D(0, -10, 0), new V3D(0, 0, 0), V3D.Z);
		// The looked-at point lands in the middle; (1, 0, 1), right of and above it at distance 10
		// with a 90 degree vertical field and aspect 2, lands at (1 / (10 * 2), 1 / 10).
		float[] center = {0, 0, 0}, right = {1, 0, 1};
		mv.transform(center);
		mv.transform(right);
		assertArrayEquals(new float[] {0, 0, -10}, center, E);
		pm.transform(center);
		pm.transform(right);
		assertEquals(0, center[0], E);
		assertEquals(0, center[1], E);
		assertEquals(0.05f, right[0], E);
		assertEquals(0.1f, right[1], E);
		// Nearer than the far plane, farther than the near plane: depth inside -1..1.
		assertEquals((100 + 1 - 2 * 100 * 1 / 10f) / (100 - 1), center[2], E);
	}
}
