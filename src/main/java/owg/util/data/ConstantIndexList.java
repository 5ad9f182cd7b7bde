package owg.util.data;

import java.util.ArrayList;

/**
 * A list whose elements keep their index for as long as they are in it: removing an element
 * leaves a hole, and {@link #add} fills the lowest hole first.
 */
public class ConstantIndexList<T> {
	private final ArrayList<T> elements;

	public ConstantIndexList() {
		this(10);
	}

	public ConstantIndexList(int capacity) {
		elements = new ArrayList<>(capacity);
	}

	/** Stores the element at the lowest free index and returns that index. */
	public short add(T t) {
		// A linear search for the lowest hole, so add takes time in proportion to the size. Null
		// marks a hole, so adding null just leaves or fills a hole.
		int i = elements.indexOf(null);
		if (i < 0) {
			i = elements.size();
			elements.add(t);
		} else {
			elements.set(i, t);
		}
		// Indices past 32767 wrap to negative shorts, which get and removeIndex treat as absent.
		return (short) i;
	}

	/** Stores the element at the index, growing the list with holes if needed. */
	public void set(short index, T t) {
		// A negative index skips this loop and makes ArrayList.set throw.
		while (elements.size() <= index)
			elements.add(null);
		elements.set(index, t);
	}

	/** The element at the index, or null if there is none. */
	public T get(short index) {
		return index >= 0 && index < elements.size() ? elements.get(index) : null;
	}

	public boolean containsIndex(short index) {
		return get(index) != null;
	}

	/** Leaves a hole at the index, which the next {@link #add} may fill. */
	public void removeIndex(short index) {
		if (index >= 0 && index < elements.size())
			elements.set(index, null);
	}

	/** The number of indices, holes included. */
	public int size() {
		return elements.size();
	}
}
