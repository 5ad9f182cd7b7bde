/*
 * An inventory that never runs out: it lists every item in ITEMS at 999, count and has give 999
 * and true for any type, and take returns the selection without removing it.
 */
package mini.excavate;

/**
 * Implementation of a {@link mini.excavate.PlayerInventory} wherein 999 of every item type is in the player's inventory
 */
public class InfiniteInventory extends PlayerInventory{
	
	public InfiniteInventory(){
		selected = new ItemWithUID(Item.DIRT);
		for(Item item : ITEMS){
			stacks.put(new ItemWithUID(item), 999);
		}
	}
	
	@Override
	public int getNumStacks(){
		return Inventory.ITEMS.length;
	}
	
	@Override
	public void setSelectedItem(ItemWithUID itemType){
		selected = itemType;
	}
	
	@Override
	public int count(ItemWithUID itemType){
		return 999;
	}
	
	@Override
	public boolean has(ItemWithUID itemType){
		return true;
	}
	
	@Override
	public ItemWithUID take(){
		return selected;
	}

	@Override
	public void add(ItemWithUID itemType, int n){
		if(!stacks.containsKey(itemType)){
			stacks.put(itemType, 999);
		}
	}
	
	@Override
	public void remove(ItemWithUID itemType, int n){
		if(!stacks.containsKey(itemType)){
			stacks.put(itemType, 999);
		}
	}
}
