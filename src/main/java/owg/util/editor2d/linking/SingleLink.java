/*
 * Keeps at most one connected link in a single field that get, size, contains and the iterator all
 * read. Link.link unlinks the current value before calling linkImpl, so linkImpl can simply
 * assign.
 */
package owg.util.editor2d.linking;

import java.util.Iterator;

/**
 * A link connected to at most one other link.
 */
public class SingleLink<O, T> extends Link<O, T> {
	private Link<? extends T, ? super O> value;
	
	public SingleLink(O owner, Class<T> oppositeOwnerType, LinkVetoer... vetoers) {
		super(owner, oppositeOwnerType, true, vetoers);
	}
	
	@Override
	public Link<? extends T, ? super O> get() {
		return value;
	}
	
	@Override
	public boolean isEmpty() {
		return value == null;
	}
	
	@Override
	public int size() {
		return value == null ? 0 : 1;
	}
	
	@Override
	public boolean contains(Link<?, ?> other) {
		// Compares by identity, and a null argument is never contained.
		return value != null && value == other;
	}
	
	@Override
	public Iterator<Link<? extends T, ? super O>> iterator() {
		return new Iterator<Link<? extends T, ? super O>>() {
			Link<? extends T, ? super O> next = value;
			
			@Override
			public boolean hasNext() {
				return next != null;
			}
			
			@Override
			public Link<? extends T, ? super O> next() {
				Link<? extends T, ? super O> n = next;
				// Clearing next makes the iterator yield the captured value once.
				next = null;
				return n;
			}
		};
	}
	
	@Override
	protected void linkImpl(Link<? extends T, ? super O> other) {
		value = other;
	}
	
	@Override
	protected void unlinkImpl(Link<? extends T, ? super O> other) {
		// Unlinking a link that is not the current value leaves the connection intact.
		if (value == other) {
			value = null;
		}
	}
}
