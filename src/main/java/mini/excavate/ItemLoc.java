/*
 * Tags where an item is: a voxel position in a chunk, or a storage inventory.
 */
package mini.excavate;

public abstract class ItemLoc {

	public static class VoxelLoc extends ItemLoc {
		public final Chunk ch;
		public final int xx, yy, zz;
		
		public VoxelLoc(final Chunk ch, final int xx, final int yy, final int zz) {
			this.ch = ch;
			this.xx = xx;
			this.yy = yy;
			this.zz = zz;
		}
	}
	
	public static class StorageInventoryLoc extends ItemLoc {
		public final Inventory inv;
		
		public StorageInventoryLoc(final Inventory inv) {
			this.inv = inv;
		}
	}
}
