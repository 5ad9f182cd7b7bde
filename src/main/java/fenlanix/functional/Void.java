/*
 * Uninstantiable unit type: the private constructor leaves the shared instance as its only value.
 */
package fenlanix.functional;

public final class Void {
    public static final Void instance = new Void();

    private Void() {
    }
}
