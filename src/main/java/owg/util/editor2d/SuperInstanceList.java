/*
 * Keeps entities in a depth-ordered TreeSet and also keeps one live set per type requested through
 * getInstances. For each concrete entity class, a cache records which of those type sets its
 * instances belong to, so add and remove touch only those sets. Classes that match no requested
 * type are cached with a shared empty sentinel. Add and remove do nothing during pass 3, and a
 * depth change must be wrapped in preDepthChange and postDepthChange so the tree order stays
 * valid.
 */
package owg.util.editor2d;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import owg.util.data.IOrderHashSet;

public class SuperInstanceList extends InstanceList {
	
	/**
	 * A sentinel compared by identity; it marks a class whose instances belong to no tracked type
	 * set.
	 */
	private static final Set<Set<EntityBase>> SSE_DONT_CARE = Collections.emptySet();
	
	private TreeSet<EntityBase> list;
	/**
	 * Maps each concrete class to the type sets its instances join.
	 */
	private HashMap<Class<?>, Set<Set<EntityBase>>> allTypeLists = new HashMap<>();
	/**
	 * Maps each type requested through getInstances to the set of its instances.
	 */
	private HashMap<Class<?>, Set<EntityBase>> typeLists = new HashMap<>();
	
	public SuperInstanceList() {
		list = new TreeSet<>(new EntityBase.DepthComparator());	
	}
	
	@Override
	public EntityBase[] toArray() {
		return list.toArray(new EntityBase[list.size()]);
	}
	
	@Override
	protected void add(EntityBase e) {
		// During pass 3 the call only prints a stack trace and returns, leaving every set
		// unchanged.
		if (passID == 3) {
			new Throwable("Warning: Cannot call add(EntityBase) during render pass!").printStackTrace();
			return;
		}
		Set<Set<EntityBase>> lists = allTypeLists.get(e.getClass());
		if (lists != SSE_DONT_CARE) {
			// We might be interested in this instance!
			if (lists == null) {
				// We've never created this list before!
				lists = new IOrderHashSet<>();

				Queue<Class<?>> sup = new LinkedList<>();
				sup.offer(e.getClass());
				Class<?> c;
				while ((c = sup.poll()) != null) {
					Set<EntityBase> l = typeLists.get(c);
					if (l != null) {
						l.add(e);
						lists.add(l);
					}
					// Queue up all the superclasses
					if (c.getSuperclass() != null) {
						sup.offer(c.getSuperclass());
					}
					// And the interfaces
					for (Class<?> s : c.getInterfaces()) {
						sup.offer(s);
					}
				}
				// A class that met no registered type is cached as the sentinel, so later adds of
				// that class skip the walk.
				if (lists.isEmpty()) {
					// This entity isn't an instance of anything we care about, just cache that information so we're done.
					lists = SSE_DONT_CARE;
				}
				allTypeLists.put(e.getClass(), lists);
			} else {
				// Great, we know all the special-case lists we need to add to!
				for (Set<EntityBase> l : lists) {
					l.add(e);
				}
			}
		}
		// The depth comparator treats an entity that compares equal to an existing one as already
		// present, and this is reported as a duplicate add.
		if (!list.add(e)) {
			throw new RuntimeException(new StringBuilder().append(e).append(" was already in the tree. Duplicate add?").toString());
		}
	}
	
	@Override
	protected void remove(EntityBase e) {
		if (passID == 3) {
			new Throwable("Warning: Cannot call remove(EntityBase) during render pass!").printStackTrace();
			return;
		}
		Set<Set<EntityBase>> lists = allTypeLists.get(e.getClass());
		if (lists != SSE_DONT_CARE) {
			for (Set<?> l : lists) {
				l.remove(e);
			}
		}
		if (!list.remove(e)) {
			throw new RuntimeException(
					new StringBuilder().append(e).append(" could not be located in the tree. Duplicate remove or has depth changed without notifying the list?").toString());
		}
	}
	
	/**
	 * Removes the entity before its depth changes, because the TreeSet could not find it once its
	 * sort key differs. postDepthChange reinserts it at the new position, and destroyed entities
	 * are skipped in both steps.
	 */
	@Override
	public void preDepthChange(EntityBase e) {
		assert passID!=3 : "Cannot change depth during render pass!";
		if (!e.isDestroyed()) {
			list.remove(e);
		}
	}
	
	@Override
	public void postDepthChange(EntityBase e) {
		assert passID!=3 : "Cannot change depth during render pass!";
		if (!e.isDestroyed()) {
			list.add(e);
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
	
	/**
	 * The first request for a type builds its set by scanning the tree and links that set into the
	 * cache entry of each matching class, replacing the sentinel with a real set so that future
	 * adds reach it.
	 */
	public <T> Set<T> getInstances(Class<T> type) {
		Set<EntityBase> result = typeLists.get(type);
		if (result == null) {
			result = new IOrderHashSet<>();
			typeLists.put(type, result);
			for (EntityBase e : list) {
				if (type.isInstance(e)) {
					result.add(e);
					Set<Set<EntityBase>> t = allTypeLists.get(e.getClass());
					if (t == SSE_DONT_CARE) {
						t = new IOrderHashSet<>();
						allTypeLists.put(e.getClass(), t);
					}
					t.add(result);
				}
			}
			// A second pass links classes already seen that have no instances in the tree at the
			// moment.
			for (Map.Entry<Class<?>, Set<Set<EntityBase>>> en : allTypeLists.entrySet()) {
				if (type.isAssignableFrom(en.getKey())) {
					Set<Set<EntityBase>> t = en.getValue();
					if (t == SSE_DONT_CARE) {
						t = new IOrderHashSet<>();
						en.setValue(t);
					}
					t.add(result);
				}
			}
		}
		// Returned as an unmodifiable view, so callers see later adds and removes but cannot
		// change the set.
		@SuppressWarnings("unchecked")
		Set<T> r = (Set<T>)Collections.unmodifiableSet(result);
		return r;
	}

}
