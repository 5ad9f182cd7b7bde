/*
 * Tracks whether an object has changed since it was last cleaned.
 */
package mini.bossmulti;

public interface Dirtiable {

	boolean isDirty();

	void setDirty(boolean value);

	void dirty();

	void clean();

}
