package owg.util.opengl;

import com.jogamp.opengl.GL;

/**
 * Old style glBegin/glEnd drawing on top of models. glBegin starts collecting vertices in a new
 * model that takes each vertex with the latest color, normal and texture coordinates. With keep,
 * the model is returned for the caller to render and dispose later; otherwise glEnd draws it once
 * and frees it.
 */
public abstract class ImmediateModeWrapper<G extends GL>
{
	/**
	 * @param keep whether the model outlives glEnd (it is returned either way)
	 * @param mode the GL primitive mode
	 * @param nVertexComps position components per vertex
	 * @param useNormal whether vertices carry normals
	 * @param nColorComps color components per vertex, 0 to use the EGL color
	 * @param nTexCoords texture coordinate components per vertex
	 */
	public abstract GLRenderable glBegin(boolean keep, int mode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords);

	public abstract void glEnd();

	/**
	 * Adds a vertex with the latest color, normal and texture coordinates.
	 */
	public abstract void glVertex4f(float x, float y, float z, float w);

	/**
	 * Missing coordinates take z = 0 and w = 1.
	 */
	public void glVertex2f(float x, float y)
	{
		glVertex4f(x, y, 0, 1);
	}

	public void glVertex2d(double x, double y)
	{
		glVertex4f((float)x, (float)y, 0, 1);
	}

	public void glVertex3f(float x, float y, float z)
	{
		glVertex4f(x, y, z, 1);
	}

	public void glVertex3d(double x, double y, double z)
	{
		glVertex4f((float)x, (float)y, (float)z, 1);
	}

	/**
	 * v must hold three floats from off.
	 */
	public void glVertex3fv(float[] v, int off)
	{
		glVertex4f(v[off], v[off + 1], v[off + 2], 1);
	}

	public abstract void glTexCoord4f(float s, float t, float r, float q);

	/**
	 * Missing texture coordinates take r = 0 and q = 1.
	 */
	public void glTexCoord2f(float s, float t)
	{
		glTexCoord4f(s, t, 0, 1);
	}

	public void glTexCoord2d(double s, double t)
	{
		glTexCoord4f((float)s, (float)t, 0, 1);
	}

	public void glTexCoord3f(float s, float t, float r)
	{
		glTexCoord4f(s, t, r, 1);
	}

	public abstract void glColor4f(float r, float g, float b, float a);

	public void glColor3f(float r, float g, float b)
	{
		glColor4f(r, g, b, 1);
	}

	public void glColor(ColorF c)
	{
		// The color array is read as red, green, blue and alpha at indices 0 to 3.
		glColor4f(c.c[0], c.c[1], c.c[2], c.c[3]);
	}

	public abstract void glNormal3f(float x, float y, float z);
}
