package owg.util.opengl;

import com.jogamp.opengl.GL;

import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

/**
 * Builds the simple shapes that the engine and the games draw textures on.
 */
public class PrimitiveFactory
{
	/**
	 * A rectangle from corner (x0, y0) to corner (x1, y1), drawn as a triangle strip. Texture
	 * coordinate (0, 0) lies at (x0, y0) and (texW, texH) at (x1, y1).
	 */
	public static HPRF genSquare(EGL<?> egl, float x0, float y0, float x1, float y1, float texW, float texH)
	{
		// Vertices go in strip order (x0, y0), (x0, y1), (x1, y0), (x1, y1), so the two triangles
		// share the diagonal from (x0, y1) to (x1, y0).
		HPRF m = egl.genModel("Square", false, false, GL.GL_TRIANGLE_STRIP, 2, false, 0, 2, 0);
		m.addVertex(new VertexF(new float[] {x0, y0}, null, null, new float[] {0, 0}, null));
		m.addVertex(new VertexF(new float[] {x0, y1}, null, null, new float[] {0, texH}, null));
		m.addVertex(new VertexF(new float[] {x1, y0}, null, null, new float[] {texW, 0}, null));
		m.addVertex(new VertexF(new float[] {x1, y1}, null, null, new float[] {texW, texH}, null));
		// The vertices are already in strip order, so the indices are just 0 to 3.
		for(int i = 0; i < 4; i++)
			m.addIndex(i);
		m.end(egl);
		return m;
	}

	/**
	 * The square from (-size, -size) to (size, size) in the z = 0 plane, cut into tesselations by
	 * tesselations cells of two triangles, with normals facing +z. The first texture coordinates
	 * run from 0 to texRepeat over the square, the second ones from 0 to 1, so that a repeated
	 * texture and a whole-square map (such as a height map) can be sampled together.
	 */
	public static HPRF genSquareTesselated(EGL<?> egl, int tesselations, float texRepeat, float size, String name)
	{
		HPRF m = egl.genModel(name, false, false, GL.GL_TRIANGLES, 3, true, 0, 2, 2);
		int n = tesselations;
		float[] normal = {0, 0, 1};
		// An (n + 1) by (n + 1) grid, row by row, so row j starts at index j * (n + 1); n = 2
		// gives 9 vertices. tesselations must be at least 1.
		for(int j = 0; j <= n; j++)
			for(int i = 0; i <= n; i++)
			{
				// u and v run from 0 to 1; the position maps them to -size to size.
				float u = i / (float)n, v = j / (float)n;
				m.addVertex(new VertexF(new float[] {(2 * u - 1) * size, (2 * v - 1) * size, 0}, normal, null,
						new float[] {u * texRepeat, v * texRepeat}, new float[] {u, v}));
			}
		for(int j = 0; j < n; j++)
			for(int i = 0; i < n; i++)
			{
				// a is the cell's corner at (i, j); a + 1 is its +x neighbour, a + n + 1 the one
				// above and a + n + 2 the far corner. For n = 2 the first cell uses 0, 1, 3, 4,
				// which makes triangles counter-clockwise seen from +z, matching the normal.
				int a = j * (n + 1) + i;
				m.quad(a, a + 1, a + n + 1, a + n + 2);
			}
		m.end(egl);
		return m;
	}

	/**
	 * The box between corners (x0, y0, z0) and (x1, y1, z1), 24 vertices so that each face has
	 * its own normal and texture coordinates from 0 to texScale.
	 *
	 * @param invert turns the faces inwards: reversed winding and normals, for viewing from inside
	 * @param color the vertex color, or null to use the EGL color
	 * @param sides which faces to build, in the order -x, +x, -y, +y, -z, +z; null for all
	 * @param dynamic whether the data is expected to change
	 */
	public static HPRF genCube(EGL<?> egl, boolean invert, float x0, float y0, float z0, float x1, float y1, float z1, float texScale, boolean useNormal, boolean useTexCoords, ColorF color, boolean[] sides, boolean dynamic, String name)
	{
		HPRF m = egl.genModel(name, dynamic, dynamic, GL.GL_TRIANGLES, 3, useNormal, color == null ? 0 : 4, useTexCoords ? 2 : 0, 0);
		float[] lo = {x0, y0, z0}, hi = {x1, y1, z1};
		float[] col = color == null ? null : color.getFloat();
		// Face f lies on axis f / 2; even faces are on the low side, odd faces on the high side,
		// matching the order of sides.
		for(int face = 0; face < 6; face++)
		{
			if(sides != null && !sides[face])
				continue;
			int axis = face / 2;
			boolean positive = (face & 1) != 0;
			// The two axes spanning the face, ordered so that (u, v, normal) is right-handed.
			int ua = (axis + 1) % 3, va = (axis + 2) % 3;
			float sign = positive ? 1 : -1;
			// invert flips the sign, which both turns the normal and picks the other winding
			// below.
			if(invert)
				sign = -sign;
			float[] normal = new float[3];
			normal[axis] = sign;
			// Skipped faces add no vertices, so the face's first index is read here rather than
			// taken as face * 4.
			int base = m.getVListSize();
			for(int k = 0; k < 4; k++)
			{
				// k = 0..3 gives (u, v) = (0, 0), (0, 1), (1, 0), (1, 1).
				int u = k >> 1, v = k & 1;
				float[] p = new float[3];
				// The side comes from positive alone, so an inverted face stays where it was and
				// only faces the other way.
				p[axis] = positive ? hi[axis] : lo[axis];
				p[ua] = u == 0 ? lo[ua] : hi[ua];
				p[va] = v == 0 ? lo[va] : hi[va];
				m.addVertex(new VertexF(p, normal, col, new float[] {u * texScale, v * texScale}, null));
			}
			// Vertices run (u0 v0), (u0 v1), (u1 v0), (u1 v1); the strip order quad is
			// counter-clockwise seen from -normal of the u-v plane, so it is flipped for
			// faces facing along +axis.
			if(sign > 0)
				m.quad(base, base + 2, base + 1, base + 3);
			else
				m.quad(base, base + 1, base + 2, base + 3);
		}
		m.end(egl);
		return m;
	}
}
