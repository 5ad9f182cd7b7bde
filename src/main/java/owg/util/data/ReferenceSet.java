package owg.util.data;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * A {@link Referencer} that keeps each added object once (by identity).
 */
public class ReferenceSet implements Referencer {
	/**
	 * Uses identity, not equals, so distinct listeners that are equal are each kept alive.
	 */
	private final Set<Object> refs = Collections.newSetFromMap(new IdentityHashMap<>());

	@Override
	public void addReference(Object o) {
		refs.add(o);
	}
}
