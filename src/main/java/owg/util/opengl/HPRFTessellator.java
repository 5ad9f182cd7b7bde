/*
 * Builds an HPRF from GLU tessellator callbacks. Each vertex is appended to the model at once, and
 * its index is queued in current. flush turns the queued indices into triangles according to the
 * last primitive type, then empties the queue. endAndGetModel must be called after tessellation
 * has finished, since it ends the model.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUtessellatorCallbackAdapter;

import java.util.ArrayList;

import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

/**
 * Collects the triangles that the GLU tessellator makes of VertexF vertices into one HPRF with
 * position, normal, color and texture coordinates.
 */
public class HPRFTessellator extends GLUtessellatorCallbackAdapter
{
	private final EGL<?> egl;
	private final HPRF model;
	private int primitive = GL.GL_TRIANGLES;
	private final ArrayList<Integer> current = new ArrayList<>();

	public HPRFTessellator(EGL<?> egl)
	{
		this.egl = egl;
		this.model = egl.genModel("Tessellated", false, false, GL.GL_TRIANGLES, 3, true, 4, 2, 0);
	}

	@Override
	public void begin(int type)
	{
		// Leftover queued vertices are turned into triangles with their old type before the type
		// changes.
		flush();
		primitive = type;
	}

	@Override
	public void vertex(Object vertexData)
	{
		current.add(model.addVertex((VertexF)vertexData));
	}

	@Override
	public void end()
	{
		flush();
	}

	/** Registering this makes the tessellator send separate triangles only. */
	@Override
	public void edgeFlag(boolean boundaryEdge)
	{}

	/**
	 * A new vertex where edges cross, weighted from up to four others.
	 */
	@Override
	public void combine(double[] coords, Object[] data, float[] weight, Object[] outData)
	{
		float[] position = new float[] {(float)coords[0], (float)coords[1], (float)coords[2]};
		// texCoord has three slots, so a two-float source leaves the third at zero. Sums are plain
		// weighted sums and are not renormalized: weights 0.5 and 0.5 on normals (0,0,1) and
		// (0,1,0) give (0,0.5,0.5).
		float[] normal = new float[3], color = new float[4], texCoord = new float[3];
		float[] texCoord2 = null;
		for(int i = 0; i < data.length; i++)
		{
			VertexF v = (VertexF)data[i];
			// data entries may be null when fewer than four vertices contribute.
			if(v == null)
				continue;
			add(normal, v.normal, weight[i]);
			add(color, v.color, weight[i]);
			add(texCoord, v.texCoord, weight[i]);
			if(v.texCoord2 != null)
			{
				// Sized by the first contributing vertex that has a second texture coordinate set.
				if(texCoord2 == null)
					texCoord2 = new float[v.texCoord2.length];
				add(texCoord2, v.texCoord2, weight[i]);
			}
		}
		outData[0] = new VertexF(position, normal, color, texCoord, texCoord2);
	}

	private static void add(float[] to, float[] from, float w)
	{
		if(from == null)
			return;
		// Only the overlapping length is summed.
		for(int i = 0; i < to.length && i < from.length; i++)
			to[i] += from[i] * w;
	}

	@Override
	public void error(int errnum)
	{
		System.err.println("Tessellation error: " + new GLU().gluErrorString(errnum));
	}

	private void flush()
	{
		int n = current.size();
		switch(primitive)
		{
			case GL.GL_TRIANGLE_FAN:
				for(int i = 2; i < n; i++)
					model.triangle(current.get(0), current.get(i - 1), current.get(i));
				break;
			case GL.GL_TRIANGLE_STRIP:
				// Odd steps swap the first two indices to keep the winding consistent: a,b,c,d
				// gives (a,b,c) then (c,b,d).
				for(int i = 2; i < n; i++)
					if(i % 2 == 0)
						model.triangle(current.get(i - 2), current.get(i - 1), current.get(i));
					else
						model.triangle(current.get(i - 1), current.get(i - 2), current.get(i));
				break;
			default:
				// Separate triangles. A trailing group of fewer than three is dropped: seven
				// vertices give two triangles.
				for(int i = 2; i < n; i += 3)
					model.triangle(current.get(i - 2), current.get(i - 1), current.get(i));
				break;
		}
		current.clear();
	}

	/**
	 * Finishes the model after the polygon has been tessellated.
	 */
	public HPRF endAndGetModel()
	{
		flush();
		model.end(egl);
		return model;
	}
}
