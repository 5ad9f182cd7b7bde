package mini.bossmulti;

/**
 * Boxes that add themselves to, or remove themselves from, the casters collection of the Multiboss
 * instance.
 */
public interface ShadowCaster extends AABB2D{
	default void register(){Multiboss.instance(Multiboss.class).casters.add(this);}
	default void unregister(){Multiboss.instance(Multiboss.class).casters.remove(this);}
}
