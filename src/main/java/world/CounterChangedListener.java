/*
 * Callback a Counter runs with the new value after each change.
 */
package world;

public interface CounterChangedListener
{
	void onCounterChanged(double value);
}
