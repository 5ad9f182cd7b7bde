package owg.util.editor2d.linking;

/**
 * Implementations throw IllegalArgumentException to refuse a connection before it is made.
 */
public interface LinkVetoer {
	/**
	 * @param link The link holding this vetoer.
	 * @param other The link it is about to be connected to.
	 */
	public void checkVeto(Link<?, ?> link, Link<?, ?> other) throws IllegalArgumentException;
}
