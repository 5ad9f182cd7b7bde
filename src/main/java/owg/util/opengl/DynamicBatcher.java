/*
 * Merges the triangles of many models into one growing interleaved float array and one index
 * array, so that one model can be drawn in their place. putHPRF and putObjModel each pass every
 * source vertex through putVertex, which transforms it and writes it at the end of vData, and then
 * append the source's triangle indices shifted by the vertex count from before the put. Every put
 * sets outdated, so the next getModel or render replaces the GL model with one built from the used
 * part of both arrays. clear rewinds the counts but keeps the arrays' capacity.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL;

import java.util.Arrays;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.models.HPRF;

/**
 * Merges many small models into one triangle model so they draw in a single call. Each put copies
 * the source's triangles with positions (and normals) transformed by a modelview stack and texture
 * coordinates by a texture stack. The merged model is built on the next getModel or render.
 */
public class DynamicBatcher
{
	private final int nVertexComps, nColorComps, nTexCoords, nTexCoords2;
	private final boolean useNormal;
	private final int stride;

	private float[] vData;
	private int nVertices = 0;
	private int[] iData;
	private int nIndices = 0;

	private HPRF model = null;
	private boolean outdated = true;

	public DynamicBatcher(byte nVertexComps, boolean useNormal, byte nColorComps, byte nTexCoords, byte nTexCoords2, int initialCapacity)
	{
		this.nVertexComps = nVertexComps;
		this.useNormal = useNormal;
		this.nColorComps = nColorComps;
		this.nTexCoords = nTexCoords;
		this.nTexCoords2 = nTexCoords2;
		// Floats per interleaved vertex; with 3 position, normals, 4 color, 2 texture and 0 second
		// texture components it is 3+3+4+2+0 = 12.
		this.stride = nVertexComps + (useNormal ? 3 : 0) + nColorComps + nTexCoords + nTexCoords2;
		vData = new float[Math.max(1, initialCapacity) * stride];
		iData = new int[Math.max(1, initialCapacity) * 3];
	}

	/** Appends model's triangles; tex may be null to keep the texture coordinates. */
	public void putHPRF(EGL<?> egl, HPRF model, MatrixStack mvm, MatrixStack tex)
	{
		float[] src = model.getVData();
		int srcStride = model.getVStride();
		int srcV = model.getVertexPointer(), srcT = model.getTexCoordPointer();
		int srcN = model.getNormalPointer(), srcC = model.getColorPointer();
		// The component counts come from the gaps between the source's pointers, so its layout
		// must run position, normal, color, texture, second texture, as this batch's does.
		int nSrcVertexComps = srcN - srcV;
		int nSrcNormalComps = srcC - srcN;
		int nSrcColorComps = srcT - srcC;
		int nSrcTexCoords = model.getTexCoord2Pointer() - srcT;
		// Source indices start at 0, so each is shifted by the vertices already in the batch;
		// after a 4-vertex put, source index 2 becomes 6.
		int base = nVertices;
		for(int v = 0; v < model.getVListSize(); v++)
		{
			int o = v * srcStride;
			putVertex(mvm, tex,
					Arrays.copyOfRange(src, o + srcV, o + srcV + nSrcVertexComps),
					nSrcNormalComps == 0 ? null : Arrays.copyOfRange(src, o + srcN, o + srcN + 3),
					nSrcColorComps == 0 ? null : Arrays.copyOfRange(src, o + srcC, o + srcC + nSrcColorComps),
					nSrcTexCoords == 0 ? null : Arrays.copyOfRange(src, o + srcT, o + srcT + nSrcTexCoords));
		}
		for(int i : model.getTriangleIndices())
			putIndex(base + i);
	}

	/** Appends the triangles of an OBJ model, texture coordinates taken from the model. */
	public void putObjModel(EGL<?> egl, ObjModel model, MatrixStack mvm, MatrixStack tex)
	{
		float[] vertices = model.getVertices();
		float[] normals = useNormal ? model.getNormals() : null;
		float[] texCoords = nTexCoords > 0 ? model.getTexCoords() : null;
		int base = nVertices;
		// The OBJ arrays hold 3 floats per vertex and normal and 2 per texture coordinate; color
		// is passed as null and so becomes opaque white.
		int n = vertices.length / 3;
		for(int v = 0; v < n; v++)
			putVertex(mvm, tex,
					Arrays.copyOfRange(vertices, v * 3, v * 3 + 3),
					normals == null ? null : Arrays.copyOfRange(normals, v * 3, v * 3 + 3),
					null,
					texCoords == null ? null : Arrays.copyOfRange(texCoords, v * 2, v * 2 + 2));
		for(int i : model.getTriangleIndices())
			putIndex(base + i);
	}

	private void putVertex(MatrixStack mvm, MatrixStack tex, float[] pos, float[] normal, float[] color, float[] texCoord)
	{
		// Missing y and z become 0 so the stack always transforms a 3-component point.
		float[] p = new float[] {pos[0], pos.length > 1 ? pos[1] : 0, pos.length > 2 ? pos[2] : 0};
		mvm.transform(p);
		float[] nrm = null;
		if(useNormal && normal != null)
		{
			nrm = new float[] {normal[0], normal[1], normal[2], 0};
			mvm.transform(nrm);
			// The transform may scale, so the normal is scaled back to length 1; a zero-length
			// normal is left as it is.
			float len = (float)Math.sqrt(nrm[0] * nrm[0] + nrm[1] * nrm[1] + nrm[2] * nrm[2]);
			if(len > 0)
				for(int i = 0; i < 3; i++)
					nrm[i] /= len;
		}
		float[] t = null;
		if(texCoord != null)
		{
			t = new float[] {texCoord[0], texCoord.length > 1 ? texCoord[1] : 0, 0};
			if(tex != null)
				tex.transform(t);
		}
		// One doubling always suffices, since the length stays a multiple of stride and the
		// previous vertex already fit.
		if((nVertices + 1) * stride > vData.length)
			vData = Arrays.copyOf(vData, vData.length * 2);
		int o = nVertices * stride;
		o = put(p, o, nVertexComps, 0);
		if(useNormal)
			o = put(nrm, o, 3, 0);
		// Components the source lacks are filled with 1 for color and 0 for everything else, and
		// any extra source components beyond this batch's counts are dropped.
		o = put(color, o, nColorComps, 1);
		o = put(t, o, nTexCoords, 0);
		put(null, o, nTexCoords2, 0);
		nVertices++;
		outdated = true;
	}

	private int put(float[] src, int off, int n, float fill)
	{
		for(int i = 0; i < n; i++)
			vData[off + i] = (src != null && i < src.length) ? src[i] : fill;
		return off + n;
	}

	private void putIndex(int i)
	{
		if(nIndices == iData.length)
			iData = Arrays.copyOf(iData, iData.length * 2);
		iData[nIndices++] = i;
		outdated = true;
	}

	/** Empties the batch; the model is rebuilt on the next getModel. */
	public void clear()
	{
		nVertices = 0;
		nIndices = 0;
		outdated = true;
	}

	/** The merged model, rebuilt if anything was put since the last call. */
	public HPRF getModel(EGL<?> egl)
	{
		if(model == null || outdated)
		{
			if(model != null)
				model.dispose(egl);
			HPRF m = egl.genModel("Dynamic batch", true, true, GL.GL_TRIANGLES, nVertexComps, useNormal, nColorComps, nTexCoords, nTexCoords2);
			// Only the used part of each array goes into the model.
			m.setPrepackedVData(Arrays.copyOf(vData, nVertices * stride));
			m.setPrepackedIData(Arrays.copyOf(iData, nIndices));
			m.end(egl);
			model = m;
			outdated = false;
		}
		return model;
	}

	public void render(EGL<?> egl)
	{
		getModel(egl).render();
	}

	public void dispose(EGL<?> egl)
	{
		if(model != null)
			model.dispose(egl);
		model = null;
		outdated = true;
	}
}
