package owg.util.opengl.models;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.VXD;
import owg.util.euclidian.VXF;
import owg.util.opengl.EGL;
import owg.util.opengl.EGL3;
import owg.util.opengl.ShaderProgram;

/**
 * What HPRF and HPRS share: interleaved float vertex data, the index list, the face mode
 * sequences, and drawing through a vertex and an index buffer with the current program. Vertex
 * layout: position, normal (3), color, texture coordinates, second texture coordinates. Strides and
 * pointers are counted in floats.
 */
abstract class HPR implements HPRI
{
	public final String name;
	/** The EGL that end() was called with; null before that. */
	public EGL<?> egl;

	protected final int nVertexComps, nNormalComps, nColorComps, nTexCoords, nTexCoords2;
	protected final int vStride, normalPointer, colorPointer, texCoordPointer, texCoord2Pointer;
	protected final int vUsage, iUsage;

	protected float[] vData;
	protected int vListSize = 0;
	protected int[] iData;
	protected int iListSize = 0;
	/** Pairs of (face mode, first index). */
	protected final ArrayList<int[]> sequences = new ArrayList<>();
	/** Indices past this many are not drawn; negative for no limit. */
	protected int renderLimit = -1;
	private boolean prepackedV = false;

	private int vbo = 0, ibo = 0;
	private boolean vDirty = true, iDirty = true, disposed = false;

	protected HPR(String name, int vUsage, int iUsage, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords, int nTexCoords2)
	{
		this.name = name;
		this.vUsage = vUsage;
		this.iUsage = iUsage;
		this.nVertexComps = nVertexComps;
		this.nNormalComps = useNormal ? 3 : 0;
		this.nColorComps = nColorComps;
		this.nTexCoords = nTexCoords;
		this.nTexCoords2 = nTexCoords2;
		// Offsets in floats: 3 position, a normal, 4 color and 2 texture coordinates give normal
		// 3, color 6, texture 10, second texture 12 and a stride of 12.
		normalPointer = nVertexComps;
		colorPointer = normalPointer + nNormalComps;
		texCoordPointer = colorPointer + nColorComps;
		texCoord2Pointer = texCoordPointer + nTexCoords;
		vStride = texCoord2Pointer + nTexCoords2;
		// Starts with room for 16 vertices and 32 indices; both grow by doubling.
		vData = new float[vStride * 16];
		iData = new int[32];
		// The first sequence always starts at index 0.
		sequences.add(new int[] {faceMode, 0});
	}

	/** A copy of model's data, vertex layout and sequences, starting with initialFaceMode. */
	protected HPR(HPR model, int initialFaceMode, String name)
	{
		this(name, model.vUsage, model.iUsage, initialFaceMode, model.nVertexComps, model.nNormalComps > 0, model.nColorComps, model.nTexCoords, model.nTexCoords2);
		// Kept at least one vertex and one index long, since addIndex grows by doubling and a zero
		// length would stay zero.
		vData = Arrays.copyOf(model.vData, Math.max(model.vListSize * vStride, vStride));
		vListSize = model.vListSize;
		iData = Arrays.copyOf(model.iData, Math.max(model.iListSize, 1));
		iListSize = model.iListSize;
		// Starts at 1 because sequence 0 was replaced by initialFaceMode; cloned so the two models
		// never share a sequence.
		for(int i = 1; i < model.sequences.size(); i++)
			sequences.add(model.sequences.get(i).clone());
		renderLimit = model.renderLimit;
	}

	/** GL_UNSIGNED_INT or GL_UNSIGNED_SHORT. */
	protected abstract int indexType();

	/** The index data as the buffer uploaded to GL. */
	protected abstract Buffer indexBuffer();

	/** Whether the buffers are uploaded again on every render. */
	protected boolean streamed()
	{
		return false;
	}

	/** Appends a vertex and returns its index. */
	public int addVertex(VertexF v)
	{
		int off = vListSize * vStride;
		if(off + vStride > vData.length)
			vData = Arrays.copyOf(vData, Math.max(vData.length * 2, off + vStride));
		put(v.position, off, nVertexComps, 0);
		put(v.normal, off + normalPointer, nNormalComps, 0);
		// Missing components are filled with 0, except color which is filled with 1; longer arrays
		// are cut to the layout's count.
		put(v.color, off + colorPointer, nColorComps, 1);
		put(v.texCoord, off + texCoordPointer, nTexCoords, 0);
		put(v.texCoord2, off + texCoord2Pointer, nTexCoords2, 0);
		vDirty = true;
		// Returns the index before counting the new vertex.
		return vListSize++;
	}

	private void put(float[] src, int off, int n, float fill)
	{
		for(int i = 0; i < n; i++)
			vData[off + i] = (src != null && i < src.length) ? src[i] : fill;
	}

	public void addIndex(int index)
	{
		// iData must not be empty here.
		if(iListSize == iData.length)
			iData = Arrays.copyOf(iData, iData.length * 2);
		iData[iListSize++] = index;
		iDirty = true;
	}

	public void triangle(int i0, int i1, int i2)
	{
		addIndex(i0);
		addIndex(i1);
		addIndex(i2);
	}

	/** A triangle over the last three vertices; flip reverses the winding. */
	public void triangle(boolean flip)
	{
		int n = vListSize;
		if(flip)
			triangle(n - 3, n - 1, n - 2);
		else
			triangle(n - 3, n - 2, n - 1);
	}

	/** Two triangles over four vertices given in strip order. */
	public void quad(int i0, int i1, int i2, int i3)
	{
		// Strip order keeps both triangles wound alike: 0, 1, 2, 3 gives (0, 1, 2) and (2, 1, 3).
		triangle(i0, i1, i2);
		triangle(i2, i1, i3);
	}

	/** A quad over the last four vertices, in strip order; flip reverses the winding. */
	public void quad(boolean flip)
	{
		int n = vListSize;
		if(flip)
			quad(n - 4, n - 2, n - 3, n - 1);
		else
			quad(n - 4, n - 3, n - 2, n - 1);
	}

	/** The indices added from now on are drawn with faceMode. */
	public void addSequence(int faceMode)
	{
		// A sequence runs up to the start of the next one, or to the end of the index list.
		sequences.add(new int[] {faceMode, iListSize});
	}

	/**
	 * Uses data as the vertex array itself, not a copy, so later writes into it show after
	 * requestVUpdate. Its length must be a multiple of the vertex stride.
	 */
	public void setPrepackedVData(float[] data)
	{
		vData = data;
		// A partial vertex at the end is ignored.
		vListSize = data.length / vStride;
		prepackedV = true;
		vDirty = true;
	}

	public void setPrepackedIData(int[] data)
	{
		// Used directly as well; it must not be empty if indices are added later.
		iData = data;
		iListSize = data.length;
		iDirty = true;
	}

	public void setRenderLimit(int limit)
	{
		renderLimit = limit;
	}

	/** The live vertex array; call requestVUpdate after changing it. */
	public float[] getVData()
	{
		return vData;
	}

	public int[] getIData()
	{
		return iData;
	}

	/**
	 * The indices as a plain triangle list: strips and fans are split into triangles, other
	 * sequences (points, lines) are left out.
	 */
	public int[] getTriangleIndices()
	{
		// No index yields more than three outputs, so this bounds the result.
		int[] out = new int[iListSize * 3];
		int n = 0;
		for(int s = 0; s < sequences.size(); s++)
		{
			int mode = sequences.get(s)[0];
			int start = sequences.get(s)[1];
			int end = s + 1 < sequences.size() ? sequences.get(s + 1)[1] : iListSize;
			// Needs three indices left; a trailing partial triangle is dropped.
			for(int i = start; i + 2 < end; i += mode == GL.GL_TRIANGLES ? 3 : 1)
			{
				if(mode == GL.GL_TRIANGLES)
				{
					out[n++] = iData[i];
					out[n++] = iData[i + 1];
					out[n++] = iData[i + 2];
				}
				else if(mode == GL.GL_TRIANGLE_STRIP)
				{
					// Every other triangle of a strip is reversed to keep the winding.
					boolean odd = ((i - start) & 1) != 0;
					out[n++] = iData[odd ? i + 1 : i];
					out[n++] = iData[odd ? i : i + 1];
					out[n++] = iData[i + 2];
				}
				else if(mode == GL.GL_TRIANGLE_FAN)
				{
					// Every fan triangle shares the sequence's first index.
					out[n++] = iData[start];
					out[n++] = iData[i + 1];
					out[n++] = iData[i + 2];
				}
				else
					break;
			}
		}
		// Trimmed to the triangles actually found.
		return Arrays.copyOf(out, n);
	}

	public int getVStride()
	{
		return vStride;
	}

	public int getVertexPointer()
	{
		return 0;
	}

	public int getNormalPointer()
	{
		return normalPointer;
	}

	public int getColorPointer()
	{
		return colorPointer;
	}

	public int getTexCoordPointer()
	{
		return texCoordPointer;
	}

	public int getTexCoord2Pointer()
	{
		return texCoord2Pointer;
	}

	@Override
	public int getVListSize()
	{
		return vListSize;
	}

	@Override
	public int getIListSize()
	{
		return iListSize;
	}

	public void requestVUpdate()
	{
		vDirty = true;
	}

	public void requestIUpdate()
	{
		iDirty = true;
	}

	public boolean isDisposed()
	{
		return disposed;
	}

	/** Finishes building: trims the arrays and uploads them to GL buffers on egl's context. */
	public void end(EGL<?> egl)
	{
		this.egl = egl;
		// A prepacked array belongs to the caller and is not trimmed.
		if(!prepackedV && vData.length != vListSize * vStride)
			vData = Arrays.copyOf(vData, vListSize * vStride);
		upload();
	}

	private void upload()
	{
		GL gl = egl.gl;
		// Both buffers are made together on the first upload and then reused.
		if(vbo == 0)
		{
			int[] b = new int[2];
			gl.glGenBuffers(2, b, 0);
			vbo = b[0];
			ibo = b[1];
		}
		if(vDirty || streamed())
		{
			gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vbo);
			// Only the used vertices are sent; the array can be longer when it has not been
			// trimmed since end().
			int n = Math.min(vData.length, vListSize * vStride);
			gl.glBufferData(GL.GL_ARRAY_BUFFER, n * 4L, FloatBuffer.wrap(vData, 0, n), streamed() ? GL3.GL_STREAM_DRAW : vUsage);
			vDirty = false;
		}
		if(iDirty || streamed())
		{
			gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, ibo);
			Buffer ib = indexBuffer();
			// Bytes per index.
			int size = indexType() == GL.GL_UNSIGNED_SHORT ? 2 : 4;
			gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, (long)iListSize * size, ib, streamed() ? GL3.GL_STREAM_DRAW : iUsage);
			iDirty = false;
		}
	}

	/** Draws with the current program, matrices and textures of the EGL given to end(). */
	@Override
	public void render()
	{
		if(egl == null)
		{
			new Throwable("Warning: Rendering model " + name + " before end()").printStackTrace();
			return;
		}
		if(disposed)
		{
			new Throwable("Warning: Rendering disposed model " + name).printStackTrace();
			return;
		}
		EGL3 e = (EGL3)egl;
		GL3 gl = e.gl;
		// The vertex array must be bound first, since the element buffer binding is stored in it.
		e.ensureVertexArray();
		// Sends data marked dirty, so changes made after end() show on the next render.
		upload();
		ShaderProgram p = e.getCurrentProgram();
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vbo);
		gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, ibo);
		// Float offsets are multiplied by 4 to give the byte offsets GL expects.
		p.enableAllAttribs(vStride * 4, nVertexComps, 0, nNormalComps, normalPointer * 4, new int[] {nTexCoords, nTexCoords2}, new int[] {texCoordPointer * 4, texCoord2Pointer * 4}, nColorComps, colorPointer * 4);

		// renderLimit 6 with sequences starting at 0 and 4 draws 4 indices of the first and 2 of
		// the second.
		int limit = renderLimit < 0 ? iListSize : Math.min(renderLimit, iListSize);
		int size = indexType() == GL.GL_UNSIGNED_SHORT ? 2 : 4;
		for(int s = 0; s < sequences.size(); s++)
		{
			int start = sequences.get(s)[1];
			int end = s + 1 < sequences.size() ? sequences.get(s + 1)[1] : iListSize;
			end = Math.min(end, limit);
			if(end > start)
				gl.glDrawElements(sequences.get(s)[0], end - start, indexType(), (long)start * size);
		}
		if(nVertexComps > 0)
			p.disableAttribs();
	}

	/** Draws translated to pos and scaled by s on every axis. */
	public void render(VXD pos, double s)
	{
		render(pos, s, s, s);
	}

	public void render(VXF pos, double s)
	{
		render(pos, s, s, s);
	}

	public void render(VXD pos, double sx, double sy, double sz)
	{
		MatrixStack mv = egl.modelviewMatrix();
		mv.push();
		// Translate, then scale, so the scale is about pos.
		mv.translated(pos.x(), pos.y(), pos.z());
		mv.scaled(sx, sy, sz);
		render();
		mv.pop();
	}

	public void render(VXF pos, double sx, double sy, double sz)
	{
		MatrixStack mv = egl.modelviewMatrix();
		mv.push();
		mv.translatef(pos.x(), pos.y(), pos.z());
		mv.scaled(sx, sy, sz);
		render();
		mv.pop();
	}

	@Override
	public void dispose(EGL<?> egl)
	{
		// A second call does nothing, and render refuses a disposed model.
		if(disposed)
			return;
		disposed = true;
		if(vbo != 0)
			egl.gl.glDeleteBuffers(2, new int[] {vbo, ibo}, 0);
		vbo = ibo = 0;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "(" + name + ", " + vListSize + " vertices, " + iListSize + " indices)";
	}
}
