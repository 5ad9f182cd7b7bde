/*
 * Tracks how many items of one type sit in voxels inside a world-space rectangle at or above
 * `minZ`: `itemPlaced` adds and `itemAcquired` subtracts. After each change, and after loading,
 * `updateCompletionAndTitle` recomputes completion and the progress title.
 */
package mini.excavate;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PlacementObjective extends Objective {
	public final Item itemType;
	public final int targetCount;
	public final Rectangle area;
	public final int minZ;
	public final Objective.Failability isFailable;
	
	public int currentCount;
	
	public PlacementObjective(Excavate ex, Objective parentObjective, boolean isPrimary, Item type, int count,
			Rectangle area, int minZ, String where) {
		// Defaults to Failability.YES, so falling back below the target un-completes the
		// objective.
		this(ex, parentObjective, isPrimary, Objective.Failability.YES, type, count, area, minZ, where);
	}
	
	public PlacementObjective(Excavate ex, Objective parentObjective, boolean isPrimary, Objective.Failability isFailable,
			Item type, int count, Rectangle area, int minZ, String where) {
		super(ex, parentObjective, isPrimary, type, "", "Place " + count + " " + type.getName(ex, -1) + where);
		this.itemType = type;
		this.isFailable = isFailable;
		this.targetCount = count;
		this.area = area;
		this.minZ = minZ;
		
		currentCount = 0;
		updateCompletionAndTitle();
	}
	
	private void updateCompletionAndTitle() {
		// Reaching the target completes it. Below the target, YES clears completion, MAYBE clears
		// it only while the parent is incomplete, and any other value keeps the current state.
		if (currentCount >= targetCount) { isComplete.set(true); }
		else if (isFailable == Failability.YES) { isComplete.set(false);
		} else if (isFailable == Failability.MAYBE && !parentObjective.isComplete.get()) { isComplete.set(false); }
		// The count is shown only while incomplete: 3 of 5 placed gives "Place <name>(3/5)".
		title.set("Place " + itemType.getName(ex, -1) +
				(isComplete.get() ? "" : ("(" + currentCount + "/" + targetCount + ")"))
		);
	}
	
	@Override public void itemAcquired(ItemLoc src, ItemWithUID item, int n) {
		if (src instanceof ItemLoc.VoxelLoc && item.item == itemType) {
			ItemLoc.VoxelLoc vsrc = (ItemLoc.VoxelLoc)src;
			final int x = vsrc.ch.getWorldX() + vsrc.xx;
			final int y = vsrc.ch.getWorldY() + vsrc.yy;
			// Compares the voxel's chunk-local zz with minZ directly, without adding a chunk
			// offset.
			if (vsrc.zz < minZ) { return; }
			// Half-open bounds: x from area.x up to but excluding area.x + width, and the same for
			// y.
			if ( x >= area.x && y >= area.y &&
					x < area.x+area.width && y < area.y+area.height) {
				currentCount -= n;
				updateCompletionAndTitle();
			}
		}
	}
	
	@Override public void itemPlaced(ItemLoc dst, ItemWithUID item, int n) {
		if (dst instanceof ItemLoc.VoxelLoc && item.item == itemType) {
			ItemLoc.VoxelLoc vsrc = (ItemLoc.VoxelLoc)dst;
			final int x = vsrc.ch.getWorldX() + vsrc.xx;
			final int y = vsrc.ch.getWorldY() + vsrc.yy;
			if (vsrc.zz < minZ) { return; }
			if ( x >= area.x && y >= area.y &&
					x < area.x+area.width && y < area.y+area.height) {
				currentCount += n;
				updateCompletionAndTitle();
			}
		}
	}
	
	//--- SAVE/LOAD ---
	@Override public void dumpImpl(DataOutputStream dos) throws IOException {
		// Only the count is saved; completion and title are rebuilt from it on load.
		dos.writeInt(currentCount);
	}
	
	@Override public void readImpl(DataInputStream dis, short version) throws IOException {
		currentCount = dis.readInt();
		updateCompletionAndTitle();
	}
}
