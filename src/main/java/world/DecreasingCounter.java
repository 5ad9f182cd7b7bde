/*
 * A counter that only keeps lower values, used for a best-low score.
 */
package world;

import java.util.function.Function;
import java.util.function.Supplier;

public class DecreasingCounter extends ScoreableCounter
{
	DecreasingCounter(Supplier<Store> storekeeper, Function<StoreEntryDecorator, Object> key)
	{
		super(storekeeper, key);
	}

	@Override
	protected double computeValue(double previous, double value)
	{
		// Rises are ignored: from 10, set(12) keeps 10 and notifies no one, while set(7) stores 7.
		return Math.min(previous, value);
	}

	@Override
	public boolean achievedTargetScore(double value, double target)
	{
		return value <= target;
	}

	@Override
	String getScoreName()
	{
		return "LOW";
	}
}
