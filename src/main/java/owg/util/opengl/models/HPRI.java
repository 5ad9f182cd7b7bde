package owg.util.opengl.models;

import owg.util.opengl.GLRenderable;

/**
 * An indexed model: vertex data plus a list of indices drawn in one or more face mode sequences.
 */
public interface HPRI extends GLRenderable
{
	public int getVListSize();

	/**
	 * Indices may repeat vertices, so this can exceed getVListSize.
	 */
	public int getIListSize();
}
