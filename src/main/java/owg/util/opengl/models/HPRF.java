package owg.util.opengl.models;

import com.jogamp.opengl.GL;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * A model with float vertex data and int indices. Made by EGL.genModel; see HPR for the layout.
 */
public abstract class HPRF extends HPR
{
	protected HPRF(String name, int vUsage, int iUsage, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords, int nTexCoords2)
	{
		super(name, vUsage, iUsage, faceMode, nVertexComps, useNormal, nColorComps, nTexCoords, nTexCoords2);
	}

	protected HPRF(HPRF model, int initialFaceMode, String name)
	{
		super(model, initialFaceMode, name);
	}

	@Override
	protected int indexType()
	{
		// Must match the element type indexBuffer returns: GL reads each index as 32 bits.
		return GL.GL_UNSIGNED_INT;
	}

	@Override
	protected Buffer indexBuffer()
	{
		// Wraps iData without copying, with the limit at iListSize, so capacity beyond the filled
		// indices is never sent.
		return IntBuffer.wrap(iData, 0, iListSize);
	}
}
