package mini.track.util;

import owg.util.euclidian.V3D;

/**
 * Read and write access to a 3D position, whatever object backs it.
 */
public interface Positionable {
	public void set(double x, double y, double z);

	/**
	 * the returned V3D must be a copy
	 */
	public V3D get();
}
