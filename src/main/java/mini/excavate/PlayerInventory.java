/*
 * The player's inventory, which also keeps one currently selected item. The first item added
 * becomes the selection, and when the selected stack empties a replacement is picked from the
 * remaining stacks. Pickups play a sound and notify the scenario, which is how objectives such as
 * PlacementObjective see items leaving voxels. Save and load write the base inventory, then an 'S'
 * marker and an optional selected item.
 */
package mini.excavate;

import audio.Audio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;

public class PlayerInventory extends Inventory {
	
	protected ItemWithUID selected;
	
	public PlayerInventory() {
		super("Player Inventory");
		selected = null;
	}
	
	/*
	 *  *** File Format ***
	 * SUPER  Inventory SUPER
	 * CHAR 	'S'
	 * BOOL  	hasSelected?
	 * 	ItemWithUID selected
	 */
	public PlayerInventory(DataInputStream dis) throws IOException {
		super(dis);
		char c;
		// The 'S' marker catches a stream that is out of step with dump().
		if ((c = dis.readChar()) != 'S') {
			throw new IOException("Expected 'S', got: '" + c + "'");
		}
		boolean hasSelected = dis.readBoolean();
		if (hasSelected) {
			selected = new ItemWithUID(dis);
		} else {
			selected = null;
		}
	}
	
	@Override public void dump(DataOutputStream dos) throws IOException {
		super.dump(dos);
		dos.writeChar('S');
		dos.writeBoolean(selected != null);
		if (selected != null) {
			selected.dump(dos);
		}
	}
	
	@Override public void pickup(ItemWithUID item, int n, Chunk chunk, int xx, int yy, int zz) {
		super.pickup(item, n, chunk, xx, yy, zz);
		// The pitch varies at random between 0.95 and 1.05.
		Audio.play("pickup", chunk.pos(xx,yy,zz), 1.0, null, 0.95 + (Math.random() * 0.1));
			
		chunk.grid.ex.scenario.itemAcquired(new ItemLoc.VoxelLoc(chunk, xx, yy, zz), item, n);
	}
	
	@Override public void add(ItemWithUID item, int n) {
		super.add(item, n);
		// Only fills an empty selection; adding more items never changes an existing choice.
		if (selected == null) {
			selected = item;
		}
	}
	
	public void setSelectedItem(ItemWithUID item) {
		selected = item;
	}
	
	public ItemWithUID getSelectedItem() {
		return selected;
	}
	
	/**
	 * Removes {@code n} items with the UID {@code item} from the inventory
	 */
	@Override public void remove(ItemWithUID item, int n) {
		super.remove(item, n);
		if (stacks.get(selected) == null) {
			chooseNewSelected();
		}
	}
	
	public ItemWithUID take() {
		if (selected == null) { return null; }
		ItemWithUID get = selected;
		// Unboxes the stack count of the selected item; the stack is removed when it reaches zero,
		// not stored as 0.
		int count = stacks.get(selected);
		count--;
		assert(count >= 0) : ("Corrupt inventory: " + count + " items of " + selected);
		if (count == 0) {
			stacks.remove(selected);
			chooseNewSelected();
		} else {
			stacks.put(selected, count);
		}
		return get;
	}
	
	/**
	 * Walks the whole key iterator and keeps the last key, so the new selection is whichever stack
	 * the map iterates last.
	 */
	private void chooseNewSelected() {
		if (!stacks.isEmpty()) {
			Iterator<ItemWithUID> it = stacks.keySet().iterator();
			selected = it.next();
			while (it.hasNext()) { selected = it.next(); }
		} else {
			selected = null;
		}
	}
}
