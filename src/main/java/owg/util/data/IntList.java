package owg.util.data;

import java.util.Arrays;

/**
 * A growable list of ints. The first length entries of data are the elements.
 */
public class IntList {
	public int[] data;
	public int length;

	public IntList(int capacity) {
		data = new int[Math.max(1, capacity)];
	}

	public void add(int v) {
		// Doubling keeps add cheap on average. The capacity of at least 1 keeps doubling from
		// staying at 0.
		if (length == data.length)
			data = Arrays.copyOf(data, data.length * 2);
		data[length++] = v;
	}

	/** The elements in a new array. */
	public int[] toArray() {
		return Arrays.copyOf(data, length);
	}
}
