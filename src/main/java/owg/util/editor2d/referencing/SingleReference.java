/*
 * Holds at most one target, and null stands for empty, so size is 0 or 1. Referencing replaces the
 * current value, and contains compares by identity.
 */
package owg.util.editor2d.referencing;

import java.util.Iterator;

public class SingleReference<T> extends Reference<T> {
	private T value;
	
	@SafeVarargs
	public SingleReference(Class<T> referenceType, ReferenceVetoer<? super T>... vetoers) {
		super(referenceType, true, vetoers);
	}
	@Override
	public T get() {
		return value;
	}
	@Override
	public boolean isEmpty() {
		if (get() == null) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public int size() {
		return isEmpty() ? 0 : 1;
	}
	@Override
	public boolean contains(T object) {
		if (value == object) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public Iterator<T> iterator() {
		// The iterator copies the value when it is created and yields it once. A later reference
		// call does not change an iterator already in use.
		return new Iterator<T>() {
			T next;
			{
				next = value;
			}
			
			@Override
			public boolean hasNext() {
				if (next != null) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public T next() {
				T n = next;
				next = null;
				return n;
			}
			
		};
	}
	@Override
	protected void referenceImpl(T t) {
		value = t;
	}
	
	@Override
	protected void unreferenceImpl(T t) {
		// Clears only when the argument is the current target by identity; any other argument is
		// ignored.
		if (value == t) {
			value = null;
		}
		
	}
}
