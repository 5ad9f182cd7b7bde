package mini.excavate;

/**
 * d is the placement direction, passed on as the orientation index.
 */
public interface ItemPlacement {

	/** It is not required to remove the item from the inventory here. */
	public void placeItem(final Chunk ch, final int xx, final int yy, final int zz, final long u, final int d) throws PlacementException;
}
