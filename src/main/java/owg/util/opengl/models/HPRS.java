package owg.util.opengl.models;

import com.jogamp.opengl.GL;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * A model with float vertex data and unsigned short indices, so at most 65536 vertices. Made by
 * EGL.genShortModel.
 */
public abstract class HPRS extends HPR
{
	protected HPRS(String name, int vUsage, int iUsage, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords, int nTexCoords2)
	{
		super(name, vUsage, iUsage, faceMode, nVertexComps, useNormal, nColorComps, nTexCoords, nTexCoords2);
	}

	protected HPRS(HPRS model, int initialFaceMode, String name)
	{
		super(model, initialFaceMode, name);
	}

	@Override
	protected int indexType()
	{
		return GL.GL_UNSIGNED_SHORT;
	}

	@Override
	protected Buffer indexBuffer()
	{
		// Builds a new array on every call, because the int indices have to be narrowed to shorts.
		short[] s = new short[iListSize];
		for(int i = 0; i < iListSize; i++)
			s[i] = (short)iData[i];
		return ShortBuffer.wrap(s);
	}
}
