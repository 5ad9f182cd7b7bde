package owg.util.data;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A hash set that iterates in insertion order, in either direction, and can take elements from
 * both ends. Elements are chained in buckets; the table doubles when the load passes 3/4.
 */
public class IOrderHashSet<T> extends AbstractSet<T> {
	/**
	 * Each node is in two chains: its bucket's chain (nextInBucket), and the insertion-order list
	 * (before/after), which sets the iteration order.
	 */
	private static final class Node<T> {
		final T value;
		final int hash;
		Node<T> nextInBucket;
		Node<T> before, after;

		Node(T value, int hash) {
			this.value = value;
			this.hash = hash;
		}
	}

	private Node<T>[] buckets;
	private Node<T> head, tail;
	private int size;
	private int modCount;

	public IOrderHashSet() {
		this(16);
	}

	/**
	 * The table size is a power of two from 16 up, so hash & (length - 1) picks a bucket. For
	 * example, capacity 100 gives 256, since 128 * 3 / 4 = 96 is too small.
	 */
	public IOrderHashSet(int capacity) {
		int n = 16;
		while (n * 3 / 4 < capacity)
			n *= 2;
		buckets = newTable(n);
	}

	public IOrderHashSet(Collection<? extends T> c) {
		this(c.size());
		addAll(c);
	}

	@SuppressWarnings("unchecked")
	private static <T> Node<T>[] newTable(int n) {
		return (Node<T>[]) new Node[n];
	}

	private static int hash(Object o) {
		int h = o == null ? 0 : o.hashCode();
		// Mixes the high bits into the low ones, since only the low bits pick the bucket. Null
		// hashes to 0 and can be an element.
		return h ^ (h >>> 16);
	}

	private Node<T> find(Object o) {
		int h = hash(o);
		for (Node<T> n = buckets[h & (buckets.length - 1)]; n != null; n = n.nextInBucket) {
			if (n.hash == h && (n.value == o || (o != null && o.equals(n.value))))
				return n;
		}
		return null;
	}

	@Override
	public boolean contains(Object o) {
		return find(o) != null;
	}

	@Override
	public boolean add(T t) {
		if (find(t) != null)
			return false;
		// Grows before the new node is linked, so the node goes straight into the new table. With
		// 16 buckets, adding the 13th element doubles the table to 32.
		if ((size + 1) > buckets.length * 3 / 4)
			resize(buckets.length * 2);
		Node<T> n = new Node<>(t, hash(t));
		int i = n.hash & (buckets.length - 1);
		n.nextInBucket = buckets[i];
		buckets[i] = n;
		n.before = tail;
		if (tail == null)
			head = n;
		else
			tail.after = n;
		tail = n;
		size++;
		modCount++;
		return true;
	}

	private void resize(int n) {
		Node<T>[] table = newTable(n);
		// Walks the order list rather than the old buckets, since every element is in it exactly
		// once. The iteration order is kept because before/after are not touched.
		for (Node<T> e = head; e != null; e = e.after) {
			int i = e.hash & (n - 1);
			e.nextInBucket = table[i];
			table[i] = e;
		}
		buckets = table;
	}

	@Override
	public boolean remove(Object o) {
		Node<T> n = find(o);
		if (n == null)
			return false;
		unlink(n);
		return true;
	}

	/**
	 * n must be in the set; the bucket walk relies on finding it.
	 */
	private void unlink(Node<T> n) {
		int i = n.hash & (buckets.length - 1);
		if (buckets[i] == n) {
			buckets[i] = n.nextInBucket;
		} else {
			Node<T> p = buckets[i];
			while (p.nextInBucket != n)
				p = p.nextInBucket;
			p.nextInBucket = n.nextInBucket;
		}
		if (n.before == null)
			head = n.after;
		else
			n.before.after = n.after;
		if (n.after == null)
			tail = n.before;
		else
			n.after.before = n.before;
		size--;
		modCount++;
	}

	@Override
	public void clear() {
		// The table keeps its size; only the links are dropped.
		for (int i = 0; i < buckets.length; i++)
			buckets[i] = null;
		head = tail = null;
		size = 0;
		modCount++;
	}

	@Override
	public int size() {
		return size;
	}

	/** Removes and returns the oldest element, or null if the set is empty. */
	public T pollFirst() {
		if (head == null)
			return null;
		Node<T> n = head;
		unlink(n);
		return n.value;
	}

	/** Removes and returns the newest element, or null if the set is empty. */
	public T pollLast() {
		if (tail == null)
			return null;
		Node<T> n = tail;
		unlink(n);
		return n.value;
	}

	/** Iterates from the oldest element to the newest. */
	@Override
	public Iterator<T> iterator() {
		return new Itr(true);
	}

	/** Iterates from the newest element to the oldest. */
	public Iterator<T> descendingIterator() {
		return new Itr(false);
	}

	/** The number of buckets of the hash table. */
	public int getNumBuckets() {
		return buckets.length;
	}

	/** The number of elements in the fullest bucket. */
	public int getWorstBucketLoad() {
		int worst = 0;
		for (Node<T> b : buckets) {
			int load = 0;
			for (Node<T> n = b; n != null; n = n.nextInBucket)
				load++;
			worst = Math.max(worst, load);
		}
		return worst;
	}

	private class Itr implements Iterator<T> {
		private final boolean forward;
		private Node<T> next, last;
		private int expectedModCount = modCount;

		Itr(boolean forward) {
			this.forward = forward;
			next = forward ? head : tail;
		}

		@Override
		public boolean hasNext() {
			return next != null;
		}

		@Override
		public T next() {
			if (modCount != expectedModCount)
				throw new ConcurrentModificationException();
			if (next == null)
				throw new NoSuchElementException();
			last = next;
			next = forward ? next.after : next.before;
			return last.value;
		}

		@Override
		public void remove() {
			// At most one remove per call to next.
			if (last == null)
				throw new IllegalStateException();
			if (modCount != expectedModCount)
				throw new ConcurrentModificationException();
			// Removing through the iterator is allowed: next already points past the removed node,
			// and the expected count is brought up to date.
			unlink(last);
			last = null;
			expectedModCount = modCount;
		}
	}
}
