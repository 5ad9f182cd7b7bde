package world;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * a {@link StoreEntryDecorator} to make using values easier
 */
public class Counter extends StoreEntryDecorator
{
	Counter(Supplier<Store> storekeeper, Function<StoreEntryDecorator, Object> key)
	{
		super(storekeeper, key);
	}
	
	/**
	 * @return the current value of the counter
	 */
	public final double value()
	{
		return getStore().getCounter(getKey());
	}
	
	/**
	 * increase the counter value by a specific amount
	 * @param amount the amount to increase the counter by
	 * @return the new value of the counter
	 */
	public final double adjustBy(double amount)
	{
		set(value() + amount);
		// Re-reads the store, so a clamping subclass returns the kept value, not value() + amount.
		return value();
	}
	
	/**
	 * set the counter to a specific value
	 * @param value the new value to set the counter to
	 * @return the old value of the counter
	 */
	public final double set(double value)
	{
		final double previous = value();
		final double result = computeValue(previous, value);
		// Nothing is written and no listener fires when the filtered result equals the stored
		// value.
		if(previous != result)
		{
			getStore().setCounter(getKey(), result);
			onValueChanged(result);
		}
		// Returns the value before the call even when the filter rejected the change.
		return previous;
	}
	
	private List<CounterChangedListener> listeners = new LinkedList<>();
	
	private void onValueChanged(double value)
	{
		for(CounterChangedListener l : listeners)
			l.onCounterChanged(value);
	}
	
	/**
	 * add to the list of listeners that will be called when the value of the counter changes.
	 * @param onValueChanged the action to be executed when the value changes. use {@link #value} to get the current value.
	 * @return the current instance of {@link Counter}, for method chaining purpose
	 */
	public final Counter addListener(CounterChangedListener onValueChanged)
	{
		listeners.add(onValueChanged);
		return this;
	}
	
	@SuppressWarnings("unused")
	protected double computeValue(double previous, double value)
	{
		return value;
	}
}
