/*
 * Objects that add or remove themselves in Multiboss's weighables and report a box and weight.
 */
package mini.bossmulti;

public interface Weighable {
	default void register() {
		Multiboss.instance(Multiboss.class).weighables.add(this);
	}

	default void unregister() {
		Multiboss.instance(Multiboss.class).weighables.remove(this);
	}

	AABB2D getWeighableBB();

	short getWeight();
}
