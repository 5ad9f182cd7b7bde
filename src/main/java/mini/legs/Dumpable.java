/*
 * Contract for things that can drop one carried item.
 */
package mini.legs;

public interface Dumpable {
    /**
     * Borgus returns true only when it threw off a stuck sprite.
     */
    boolean dump();
}
