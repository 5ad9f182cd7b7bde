package owg.util.editor2d.linking;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A link connected to any number of other links, kept in the order they were connected.
 */
public class LinkSet<O, T> extends Link<O, T> {
	private final ArrayList<Link<? extends T, ? super O>> list = new ArrayList<>();
	
	public LinkSet(O owner, Class<T> oppositeOwnerType, LinkVetoer... vetoers) {
		super(owner, oppositeOwnerType, false, vetoers);
	}
	
	/** Iteration must not connect or disconnect this link. */
	@Override
	public Iterator<Link<? extends T, ? super O>> iterator() {
		return list.iterator();
	}
	
	/** @return The connected link at the given position in connection order. */
	public Link<? extends T, ? super O> get(int index) {
		return list.get(index);
	}
	
	/** @return The earliest connected link, or null when empty. */
	@Override
	public Link<? extends T, ? super O> get() {
		return isEmpty() ? null : iterator().next();
	}
	
	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}
	
	@Override
	public int size() {
		return list.size();
	}
	
	@Override
	public boolean contains(Link<?, ?> other) {
		return list.contains(other);
	}
	
	@Override
	protected void linkImpl(Link<? extends T, ? super O> other) {
		list.add(other);
	}
	
	@Override
	protected void unlinkImpl(Link<? extends T, ? super O> other) {
		list.remove(other);
	}
}
