/*
 * Counts how many of one item type the player has gathered toward a target, and keeps the
 * objective's completion flag and title in step. Acquisitions add and placements subtract, except
 * at voxel locations inside the deposit area at or above depositMinZ, which leave the count alone
 * so that storing items there does not undo progress. After each change the count is raised to at
 * least the player's inventory stack, then completion and title are recomputed. Only the count is
 * saved.
 */
package mini.excavate;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import owg.util.data.property.PropertyImmutable;

public class CollectionObjective extends Objective {
	public final Item itemType;
	public final int targetCount;
	public int currentCount;
	public final Failability isFailable;
	/** 2D rectangle. Items taken from or placed in this rectangle (at or above depositMinZ) do not change the count */
	public final Rectangle depositArea;
	public final int depositMinZ;
	public CollectionObjective(Excavate ex, Objective parentObjective, boolean isPrimary, Item type, int count, Rectangle depositArea, int depositMinZ){
		this(ex, parentObjective, isPrimary, Failability.YES, type, count, depositArea, depositMinZ);
	}
	public CollectionObjective(Excavate ex, Objective parentObjective, boolean isPrimary, Failability isFailable, Item type, int count, Rectangle depositArea, int depositMinZ){
		super(ex, parentObjective, isPrimary, type, "", "Amass "+count+" "+type.getName(ex, -1L));
		this.isFailable = isFailable;
		this.depositArea = depositArea;
		this.depositMinZ = depositMinZ;
		this.itemType = type;
		this.targetCount = count;
		this.updateCompletionAndTitle();
	}
	/**
	 * Returns true only when the inventory holds more than the count; for example a count of 2
	 * with 5 in the inventory becomes 5.
	 */
	private boolean checkForBadCounter(){
		int is = this.ex.player.inventory.stacks.getOrDefault(new ItemWithUID(this.itemType), 0).intValue();
		if(is > this.currentCount){
			System.err.println("Warning: Progress reported as "+this.itemType+"="+this.currentCount+", but player has at least "+is);
			this.currentCount = is;
			return true;
		}
		return false;
	}
	/**
	 * Reaching the target always marks the objective complete. Below it, YES clears completion,
	 * MAYBE clears it only while the parent is incomplete, and any other value leaves it alone, so
	 * a finished objective stays finished. The progress title, such as "(3/5)", is written only
	 * while incomplete.
	 */
	private void updateCompletionAndTitle(){
		if(this.currentCount >= this.targetCount) this.isComplete.set(Boolean.TRUE);
		else if(this.isFailable == Failability.YES) this.isComplete.set(Boolean.FALSE);
		else if(this.isFailable == Failability.MAYBE){
			if(!this.parentObjective.isComplete.get()) this.isComplete.set(Boolean.FALSE);
		}
		if(!this.isComplete.get()) this.title.set("Get "+this.itemType.getName(ex, -1L)+" ("+this.currentCount+"/"+this.targetCount+")");
	}
	@Override
	public void itemAcquired(ItemLoc src, ItemWithUID item, int n) {
		if(item.item == this.itemType){
			System.out.println("ADD "+item+" "+n);
			if(src instanceof ItemLoc.VoxelLoc){
				ItemLoc.VoxelLoc vsrc = (ItemLoc.VoxelLoc) src;
				int x = vsrc.ch.getWorldX()+vsrc.xx;
				int y = vsrc.ch.getWorldY()+vsrc.yy;
				// Bounds are half-open: x runs from depositArea.x inclusive to x+width exclusive,
				// and y the same with height.
				if(vsrc.zz >= this.depositMinZ && x >= this.depositArea.x && y >= this.depositArea.y && x < this.depositArea.x+this.depositArea.width && y < this.depositArea.y+this.depositArea.height){
					// Even inside the area, the inventory check can still raise the count.
					if(this.checkForBadCounter()) this.updateCompletionAndTitle();
					return;
				}
			}
			this.currentCount += n;
			this.checkForBadCounter();
			this.updateCompletionAndTitle();
		}
	}
	@Override
	public void itemPlaced(ItemLoc dst, ItemWithUID item, int n) {
		if(item.item == this.itemType){
			System.out.println("REM "+item+" "+n);
			if(dst instanceof ItemLoc.VoxelLoc){
				ItemLoc.VoxelLoc vsrc = (ItemLoc.VoxelLoc) dst;
				int x = vsrc.ch.getWorldX()+vsrc.xx;
				int y = vsrc.ch.getWorldY()+vsrc.yy;
				if(vsrc.zz >= this.depositMinZ && x >= this.depositArea.x && y >= this.depositArea.y && x < this.depositArea.x+this.depositArea.width && y < this.depositArea.y+this.depositArea.height){
					if(this.checkForBadCounter()) this.updateCompletionAndTitle();
					return;
				}
			}
			// Placing 3 with a count of 5 leaves 2, unless the inventory check raises it again.
			this.currentCount -= n;
			this.checkForBadCounter();
			this.updateCompletionAndTitle();
		}
	}
	@Override
	public void dumpImpl(DataOutputStream dos) throws IOException {
		dos.writeInt(this.currentCount);
	}
	@Override
	public void readImpl(DataInputStream dis, short version) throws IOException {
		// Saves older than version 3 store no count, so it stays at 0.
		if(version >= 0x0003){
			this.currentCount = dis.readInt();
			this.checkForBadCounter();
			this.updateCompletionAndTitle();
		}
	}
	@Override
	public Boolean parameterModification(PropertyImmutable<?> param, Boolean oldValue, Boolean newValue) {
		// On a change from false to true, the progress figures are dropped from the title.
		if(newValue && !oldValue){
			this.title.set("Get "+this.itemType.getName(ex, -1L));
		}
		return newValue;
	}
}
