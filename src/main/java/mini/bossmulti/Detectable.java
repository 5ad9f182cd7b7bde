/*
 * Anything with a box that worms can detect, tracked in Multiboss's detectables set while
 * registered.
 */
package mini.bossmulti;

import mini.bossmulti.placeable.Worm;

public interface Detectable extends AABB2D {

	void detectedBy(Worm worm);

	default void register() {
		Multiboss.instance(Multiboss.class).detectables.add(this);
	}

	default void unregister() {
		Multiboss.instance(Multiboss.class).detectables.remove(this);
	}

	default AABB2D getDetectableBB() {
		return this;
	}
}
