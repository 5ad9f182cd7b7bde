/*
 * A base for objects bound to a Store and to a key derived from the object itself; both functions
 * are evaluated again on every getKey and getStore call, so the store can change between calls.
 */
package world;

import java.util.function.Function;
import java.util.function.Supplier;

public abstract class StoreEntryDecorator {

	private final Function<StoreEntryDecorator, Object> key;
	private final Supplier<Store> storekeeper;

	protected StoreEntryDecorator(final Supplier<Store> storekeeper, final Function<StoreEntryDecorator, Object> key) {
		this.key = key;
		this.storekeeper = storekeeper;
	}

	protected Object getKey() {
		return this.key.apply(this);
	}

	protected Store getStore() {
		return this.storekeeper.get();
	}
}
