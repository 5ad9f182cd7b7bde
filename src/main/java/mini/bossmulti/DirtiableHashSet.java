/*
 * A HashSet that turns dirty whenever add or remove actually changes it, and on every clear, even
 * an empty one. It starts dirty so that the first check treats it as changed. Only clean() or
 * setDirty(false) reset the flag.
 */
package mini.bossmulti;

import java.util.HashSet;

public class DirtiableHashSet<T> extends HashSet<T> implements Dirtiable {

	private static final long serialVersionUID = 5505290771356492867L;

	private boolean dirty = true;

	@Override
	public boolean add(T sc) {
		if(super.add(sc)) {
			dirty = true;
			return true;
		}

		return false;
	}

	@Override
	public boolean remove(Object sc) {
		if(super.remove(sc)) {
			dirty = true;
			return true;
		}

		return false;
	}

	@Override
	public void clear() {
		dirty = true;
		super.clear();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setDirty(boolean value) {
		dirty = value;
	}

	@Override
	public void dirty() {
		dirty = true;
	}

	@Override
	public void clean() {
		dirty = false;
	}

}
