package owg.util.opengl;

/**
 * Something that draws itself with the current EGL state and owns GL resources until disposed.
 */
public interface GLRenderable
{
	public void render();

	/**
	 * Frees the GL resources this object owns, using the given EGL.
	 */
	public void dispose(EGL<?> egl);
}
