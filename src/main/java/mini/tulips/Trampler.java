/*
 * Exposes a 3D position and a size for objects that trample.
 */
package mini.tulips;

import owg.util.euclidian.V3F;

public interface Trampler {
	public V3F tramplePosition();
	public float trampleSize();
}
