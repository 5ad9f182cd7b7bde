/*
 * An abstract counter that can also decide whether a current score reaches a target and supply a
 * name for that score; the store and key functions pass unchanged to Counter.
 */
package world;

import java.util.function.Function;
import java.util.function.Supplier;

abstract class ScoreableCounter extends Counter {
	
	protected ScoreableCounter(final Supplier<Store> storekeeper, final Function<StoreEntryDecorator, Object> key) {
		super(storekeeper, key);
	}

	public abstract boolean achievedTargetScore(double currentScore, double targetScore);
	
	abstract String getScoreName();
}
