package owg.util.editor2d.linking;

import java.util.Iterator;
import java.util.Set;

import owg.util.data.IOrderHashSet;

/**
 * A link connected to any number of other links, kept in the order they were connected.
 */
public class LinkSet<O, T> extends Link<O, T> {
	private final Set<Link<? extends T, ? super O>> set = new IOrderHashSet<>();
	
	public LinkSet(O owner, Class<T> oppositeOwnerType, LinkVetoer... vetoers) {
		super(owner, oppositeOwnerType, false, vetoers);
	}
	
	/** Iteration must not connect or disconnect this link. */
	@Override
	public Iterator<Link<? extends T, ? super O>> iterator() {
		return set.iterator();
	}
	
	/** @return The earliest connected link, or null when empty. */
	@Override
	public Link<? extends T, ? super O> get() {
		return isEmpty() ? null : iterator().next();
	}
	
	@Override
	public boolean isEmpty() {
		return set.isEmpty();
	}
	
	@Override
	public int size() {
		return set.size();
	}
	
	@Override
	public boolean contains(Link<?, ?> other) {
		return set.contains(other);
	}
	
	@Override
	protected void linkImpl(Link<? extends T, ? super O> other) {
		set.add(other);
	}
	
	@Override
	protected void unlinkImpl(Link<? extends T, ? super O> other) {
		set.remove(other);
	}
}
