package mini.excavate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds item stacks, keyed by item and UID, in insertion order.
 */
public class Inventory {

	/** Full list of all items. */
	public static final Item[] ITEMS = Item.values();
	
	/** The name, untranslated. */
	protected String name;
	protected LinkedHashMap<ItemWithUID, Integer> stacks = new LinkedHashMap<>();

	public Inventory(String defaultName) {
		name = defaultName;
	}
	
	public Inventory(final DataInputStream dis) throws IOException {
		// Delegates with a null name, which is then replaced by the value read from the stream.
		this((String)null);
		name = dis.readUTF();
		
		final int size = dis.readInt();
		for (int i=0; i<size; i++) {
			final ItemWithUID key = new ItemWithUID(dis);
			final int val = dis.readInt();
			// Rejects zero or negative counts, because the map only ever holds positive stacks;
			// remove deletes a key once it reaches 0.
			if (val <= 0) {
				throw new IOException("Invalid stack item count in inventory file "+val);
			}
			stacks.put(key, val);
		}
	}
	
	public void dump(final DataOutputStream dos) throws IOException {
		dos.writeUTF(name);
		int i=0;
		final int size = stacks.size();
		dos.writeInt(size);
		// Writes in LinkedHashMap insertion order, so reading back keeps the stack order.
		for (final Map.Entry<ItemWithUID,Integer> e : stacks.entrySet()) {
			e.getKey().dump(dos);
			dos.writeInt(e.getValue());
			i++;
		}
		assert i==size;
	}
	
	public void add(ItemWithUID item, int n) {
		assert n >= 0: "Cannot add "+n+" items of "+item;
		if (n == 0) return;
		Integer count = stacks.get(item);
		if (count == null) {
			count = 0;
		}
		else {
			assert count > 0: "Corrupt inventory: "+count+" items of "+item; // Sanity check.
		}
		count = count+n;
		stacks.put(item, count);
	}

	public void remove(ItemWithUID item, int n) {
		assert n >= 0: "Cannot remove "+n+" items of "+item;
		if (n == 0) return;
		Integer count = stacks.get(item);
		assert count != null: "Cannot remove nonexistent item "+item+" from "+this+"!";
		assert count >= n: "Tried to remove "+n+" items, but "+this+" only had "+count+"!";
		count = count - n;
		// Empty stacks are removed, so has() is true only for positive counts.
		if (count == 0) {
			stacks.remove(item);
		}
		else {
			stacks.put(item, count);
		}
	}

	/** Returns an unmodifiable view of the stacks. */
	public Map<ItemWithUID, Integer> listItems() {
		return Collections.unmodifiableMap(stacks);
	}

	/** Sum up all the items of a matching type.
	 * O(n) runtime. Try to minimize call frequency somewhere.
	 */
	public int countItemType(Item item) {
		int count = 0;
		for (final Map.Entry<ItemWithUID, Integer> e : stacks.entrySet()) {
			if (e.getKey().item == item) {
				count += e.getValue();
			}
		}
		return count;
	}

	/**
	 * Returns how many of the given item it has.
	 */
	public int count(ItemWithUID item) {
		return stacks.getOrDefault(item, 0);
	}

	/**
	 * Returns whether it has the item requested.
	 */
	public boolean has(ItemWithUID item) {
		return stacks.containsKey(item);
	}

	/**
	 * Get the number of stacks.
	 */
	public int getNumStacks() {
		return stacks.size();
	}
	
	public void pickup(final ItemWithUID item, final int n, final Chunk chunk, final int xx, final int yy, final int zz) {
		// The location is not used here.
		add(item, n);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
