package mini.track;

import mini.bossmulti.AABB2D;

/**
 * Defines something that can be tested for collision by mini.track.Truck objects.
 */
public interface Solid extends AABB2D {
	/**
	 * Called with a truck to resolve its collision with this object.
	 */
	void testCollisions(Truck subject);
}
