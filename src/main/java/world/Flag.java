package world;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * describes a flag, so a checked state for something.
 *
 */
public class Flag extends StoreEntryDecorator
{
	Flag(Supplier<Store> storekeeper, Function<StoreEntryDecorator, Object> key)
	{
		super(storekeeper, key);
	}
	
	/**
	 * @return whether or not the flag is present
	 */
	public boolean isPresent()
	{
		return getStore().hasFlag(getKey());
	}
	
	/**
	 * add the flag, which does nothing if the flag is already present
	 * @return true if the flag was not already present and was added, false if it already existed
	 */
	public boolean add()
	{
		// Reports whether this call was the one that set it.
		return getStore().addFlag(getKey());
	}
}
