/*
 * Surfaces in the Multiboss surfaces collection: register adds this one, unregister removes it,
 * and dirty calls dirty on the collection.
 */
package mini.bossmulti;

public interface PrintsSurface {
	
	default void register() {
		Multiboss.instance(Multiboss.class).surfaces.add(this);
	}
	
	default void unregister() {
		Multiboss.instance(Multiboss.class).surfaces.remove(this);
	}
	
	default void dirty() {
		Multiboss.instance(Multiboss.class).surfaces.dirty();
	}

	void renderSurface();
	
}
