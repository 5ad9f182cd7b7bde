/*
 * Emulates glBegin/glEnd on top of an EGL3 model: glBegin opens a fresh model, each glVertex4f
 * appends a vertex built from the current color, normal and texture coordinate with its own index,
 * and glEnd finishes it. Without keep the model is drawn once and disposed at glEnd; with keep the
 * caller owns the model returned by glBegin. The current attributes persist across begin/end
 * pairs.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL3;

import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

/**
 * Collects glBegin/glEnd vertices in a dynamic model of the EGL3.
 */
public class GL3ImmediateModeWrapper extends ImmediateModeWrapper<GL3>
{
	private final EGL3 egl;
	private HPRF model = null;
	private boolean keep;
	private final float[] color = {1, 1, 1, 1};
	private final float[] normal = {0, 0, 1};
	private final float[] texCoord = {0, 0, 0, 1};

	public GL3ImmediateModeWrapper(EGL3 egl)
	{
		this.egl = egl;
	}

	@Override
	public GLRenderable glBegin(boolean keep, int mode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords)
	{
		if(model != null)
			throw new IllegalStateException("glBegin called twice without glEnd (" + model + ")");
		this.keep = keep;
		// A throwaway model is marked for dynamic draw, a kept one is not.
		model = egl.genModel("Immediate mode", !keep, !keep, mode, nVertexComps, useNormal, nColorComps, nTexCoords, 0);
		return model;
	}

	@Override
	public void glEnd()
	{
		if(model == null)
			throw new IllegalStateException("glEnd called without glBegin");
		HPRF m = model;
		// Cleared before end so that a failure there still leaves the wrapper ready for the next
		// glBegin.
		model = null;
		m.end(egl);
		if(!keep)
		{
			m.render();
			m.dispose(egl);
		}
	}

	@Override
	public void glVertex4f(float x, float y, float z, float w)
	{
		if(model == null)
			throw new IllegalStateException("glVertex outside glBegin/glEnd");
		int i = model.addVertex(new VertexF(new float[] {x, y, z, w}, normal, color, texCoord, null));
		// Indices follow the order in which vertices are added, so the vertices are drawn in the
		// order they were given.
		model.addIndex(i);
	}

	@Override
	public void glTexCoord4f(float s, float t, float r, float q)
	{
		texCoord[0] = s;
		texCoord[1] = t;
		texCoord[2] = r;
		texCoord[3] = q;
	}

	@Override
	public void glColor4f(float r, float g, float b, float a)
	{
		color[0] = r;
		color[1] = g;
		color[2] = b;
		color[3] = a;
	}

	@Override
	public void glNormal3f(float x, float y, float z)
	{
		normal[0] = x;
		normal[1] = y;
		normal[2] = z;
	}
}
