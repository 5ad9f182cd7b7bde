package owg.util.editor2d.entity;

/**
 * An object holding resources that must be released explicitly.
 */
public interface Disposable {
	/**
	 * @param isGLThread whether the caller holds the GL context, so GL resources may be freed
	 * directly.
	 */
	public void dispose(boolean isGLThread);
}
