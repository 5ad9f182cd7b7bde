package owg.util.opengl.models;

/**
 * An HPRS kept in GL buffer objects that are uploaded at end() and again after a data change.
 */
public class VBOS extends HPRS
{
	/**
	 * Does not override streamed(), so the base class decides when uploads happen.
	 */
	public VBOS(String name, int vUsage, int iUsage, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords, int nTexCoords2)
	{
		super(name, vUsage, iUsage, faceMode, nVertexComps, useNormal, nColorComps, nTexCoords, nTexCoords2);
	}

	/**
	 * Takes only another VBOS, so the copy keeps short indices.
	 */
	public VBOS(VBOS model, int initialFaceMode, String name)
	{
		super(model, initialFaceMode, name);
	}
}
