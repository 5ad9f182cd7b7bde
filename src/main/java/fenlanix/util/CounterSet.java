/*
 * Keeps integer counters keyed by any value, where a missing key reads as 0.
 */
package fenlanix.util;

import java.util.HashMap;

public class CounterSet<TKey> {

    private HashMap<TKey, Integer> counters = new HashMap<>();

    public int modifyCounter(TKey counterKey, int value) {
        // Adds value, which may be negative, to the current count and creates the entry if it is
        // absent; a counter that reaches 0 stays stored.
        final int newVal = counters.getOrDefault(counterKey, 0) + value;
        counters.put(counterKey, newVal);
        return newVal;
    }

    public int getCounterValue(TKey counterKey) {
        return counters.getOrDefault(counterKey, 0);
    }

    public Integer removeCounter(TKey counterKey) {
        // Returns null when the key had no counter.
        return counters.remove(counterKey);
    }

    public void clearCounters() {
        counters.clear();
    }

}
