/*
 * Keeps entities in a TreeSet ordered by depth; add and remove do nothing during pass 3, and a
 * depth change is handled by removing the entity before the change and adding it back afterwards.
 */
package owg.util.editor2d;

import java.util.Iterator;
import java.util.TreeSet;

public class TreeInstanceList extends InstanceList {

	private TreeSet<EntityBase> list;
	
	public TreeInstanceList() {
		list = new TreeSet<EntityBase>(new EntityBase.DepthComparator());	
	}
	
	@Override
	public EntityBase[] toArray() {
		return list.toArray(new EntityBase[list.size()]);
	}
	
	@Override
	protected void add(EntityBase e) {
		if (passID == 3) {
			new Throwable("Warning: Cannot call add(EntityBase) during render pass!").printStackTrace();
			return;
		}
		// Adding fails if an entity comparing equal by depth is already present, which is reported
		// as a duplicate.
		if (!list.add(e)) {
			throw new RuntimeException(
					new StringBuilder().append(e).append(" was already in the tree. Duplicate add?").toString());
		}
	}
	
	@Override
	protected void remove(EntityBase e) {
		if (passID == 3) {
			new Throwable("Warning: Cannot call remove(EntityBase) during render pass!").printStackTrace();
			return;
		}
		if (!list.remove(e)) {
			throw new RuntimeException(
					new StringBuilder().append(e).append(" could not be located in the tree. Duplicate remove or has depth changed without notifying the list?").toString());
		}
	}
	
	@Override
	public void preDepthChange(EntityBase e) {
		if (!e.isDestroyed()) {
			// Must run before the depth changes, while the entity can still be found at its old
			// position in the tree.
			remove(e);
		}
	}
	
	@Override
	public void postDepthChange(EntityBase e) {
		if (!e.isDestroyed()) {
			add(e);
		}
	}
	
	@Override
	public Iterator<EntityBase> iterator() {
		return list.iterator();
	}

	@Override
	public Iterator<EntityBase> descendingIterator() {
		return list.descendingIterator();
	}

}
