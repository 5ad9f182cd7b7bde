package owg.util;

/**
 * The current size, in pixels, of something that is drawn to.
 */
public interface DimensionSupplier {
	/**
	 * Sizes may change between calls, so read them each time they are needed.
	 */
	public int getWidth();

	public int getHeight();
}
