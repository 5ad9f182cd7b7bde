package owg.util.opengl.models;

/**
 * An HPRF kept in GL buffer objects that are uploaded at end() and again after a data change.
 */
public class VBOF extends HPRF
{
	/**
	 * Does not override streamed(), so the base class decides when uploads happen.
	 */
	public VBOF(String name, int vUsage, int iUsage, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords, int nTexCoords2)
	{
		super(name, vUsage, iUsage, faceMode, nVertexComps, useNormal, nColorComps, nTexCoords, nTexCoords2);
	}

	/**
	 * Takes only another VBOF, so the copy keeps int indices.
	 */
	public VBOF(VBOF model, int initialFaceMode, String name)
	{
		super(model, initialFaceMode, name);
	}
}
