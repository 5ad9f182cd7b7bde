/*
 * Holds named flags and named double counters, both keyed by the name's toString so any object can
 * serve as a name, plus a public thumb field that starts as Thumb.NONE.
 */
package world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import world.thumbs.Thumb;

public class Store {

	private final Set<String> flags = new HashSet<>();

	Store() { }

	/**
	 * A null name reads as absent instead of being looked up.
	 */
	public boolean hasFlag(final Object name) {
		return name != null && this.flags.contains(name.toString());
	}

	public boolean addFlag(final Object name) {
		return this.flags.add(name.toString());
	}

	public boolean removeFlag(final Object name) {
		return this.flags.remove(name.toString());
	}

	public Thumb thumb = Thumb.NONE;

	private final Map<String, Double> counters = new HashMap<>();

	/**
	 * Unset names and null read as 0.0, so adjusting a fresh counter by 3 returns 3.
	 */
	public double getCounter(final Object name) {
		return name == null ? 0.0 : this.counters.getOrDefault(name.toString(), 0.0);
	}

	public double adjustCounter(final Object name, final double amount) {
		final double result = getCounter(name) + amount;
		setCounter(name, result);
		return result;
	}

	/**
	 * Returns the replaced value, or 0.0 when none was stored, which matches getCounter's default.
	 */
	public double setCounter(final Object name, final double value) {
		final Double previous = this.counters.put(name.toString(), value);
		return previous == null ? 0.0 : previous;
	}
}
