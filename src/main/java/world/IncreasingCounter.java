/*
 * A counter that only keeps higher values, used for a best-high score.
 */
package world;

import java.util.function.Function;
import java.util.function.Supplier;

public class IncreasingCounter extends ScoreableCounter
{
	IncreasingCounter(Supplier<Store> storekeeper, Function<StoreEntryDecorator, Object> key)
	{
		super(storekeeper, key);
	}

	@Override
	protected double computeValue(double previous, double value)
	{
		// Drops are ignored: from 10, set(8) keeps 10 and notifies no one, while set(15) stores
		// 15.
		return Math.max(previous, value);
	}

	@Override
	public boolean achievedTargetScore(double value, double target)
	{
		return value >= target;
	}

	@Override
	String getScoreName()
	{
		return "HIGH";
	}
}
