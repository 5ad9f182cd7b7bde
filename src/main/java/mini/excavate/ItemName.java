/*
 * Resolves an item's display name from its UID.
 */
package mini.excavate;

public interface ItemName {

	public String getName(final Excavate ex, final long u);
}
