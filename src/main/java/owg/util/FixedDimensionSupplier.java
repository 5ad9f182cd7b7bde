/*
 * A DimensionSupplier whose width and height, given at construction, are returned unchanged on
 * every call.
 */
package owg.util;

/**
 * A size that does not change.
 */
public class FixedDimensionSupplier implements DimensionSupplier {
	private final int width, height;

	public FixedDimensionSupplier(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}
}
