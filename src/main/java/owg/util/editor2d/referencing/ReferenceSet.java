/*
 * Multi-valued reference backed by an IOrderHashSet. Referencing a target that is already held
 * leaves the set unchanged, and unreferencing an absent target does nothing.
 */
package owg.util.editor2d.referencing;

import java.util.Iterator;
import java.util.Set;

import owg.util.data.IOrderHashSet;

public class ReferenceSet<T> extends Reference<T> {
	private final Set<T> set = new IOrderHashSet<>();
	
	@SafeVarargs
	public ReferenceSet(Class<T> referenceType, ReferenceVetoer<? super T>... vetoers) {
		super(referenceType, false, vetoers);
	}
	
	@Override
	public Iterator<T> iterator() {
		return set.iterator();
	}
	
	@Override
	public T get() {
		// Returns null when empty; otherwise returns whichever element the set's iterator yields
		// first.
		if (isEmpty()) {
			return null;
		} else {
			return iterator().next();
		}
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
	public boolean contains(T object) {
		return set.contains(object);
	}
	
	@Override
	protected void referenceImpl(T t) {
		set.add(t);
	}
	
	@Override
	protected void unreferenceImpl(T t) {
		set.remove(t);
	}
}
