package owg.util.editor2d.linking;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;

/**
 * Common vetoers for links.
 */
public class LinkConstraints {
	/** Refuses connecting a link to itself. */
	public static final LinkVetoer noSelfReferences = (link, other) -> {
		if (other == link) {
			throw new IllegalArgumentException("Cannot link " + link + " to itself!");
		}
	};
	
	/** Refuses connecting a link to any link of the same owner, itself included. */
	public static final LinkVetoer noOwnerReferences = (link, other) -> {
		if (other.getOwner() == link.getOwner()) {
			throw new IllegalArgumentException("Cannot link " + link + " to a link of its own owner!");
		}
	};
	
	/**
	 * Refuses a connection that would close a cycle: one where following the field of this link
	 * (same name) from object to object leads from the other owner back to this owner.
	 */
	public static final LinkVetoer noCycles = (link, other) -> {
		String name = LinkUtil.nameOf(link);
		Object start = link.getOwner();
		HashSet<Object> visited = new HashSet<>();
		Queue<Object> queue = new ArrayDeque<>();
		queue.add(other.getOwner());
		Object o;
		while ((o = queue.poll()) != null) {
			if (o == start) {
				throw new IllegalArgumentException("Linking " + link + " to " + other + " would create a cycle!");
			}
			if (!visited.add(o)) {
				continue;
			}
			for (Link<?, ?> l : LinkUtil.getLinkSets(o)) {
				if (LinkUtil.nameOf(l).equals(name)) {
					for (Link<?, ?> next : l) {
						queue.add(next.getOwner());
					}
				}
			}
		}
	};
	
	/** Allows at most the given number of connections. */
	public static class LEqual implements LinkVetoer {
		private final int max;
		
		public LEqual(int max) {
			this.max = max;
		}
		
		@Override
		public void checkVeto(Link<?, ?> link, Link<?, ?> other) throws IllegalArgumentException {
			if (link.size() >= max) {
				throw new IllegalArgumentException(link + " cannot have more than " + max + " links!");
			}
		}
	}
}
