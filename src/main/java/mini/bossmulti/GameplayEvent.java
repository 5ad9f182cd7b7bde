/*
 * Broadcasts game events to a shared static listener set: listeners add themselves with register,
 * dispatch calls each once in registration order, and clearListeners empties the set.
 */
package mini.bossmulti;

import java.util.LinkedHashSet;
import java.util.Set;

public enum GameplayEvent {
	DIED,
	ALL_PRIZES;

	private static Set<GameplayEventListener> flowEventListeners = new LinkedHashSet<>();

	public static void clearListeners() { flowEventListeners.clear(); }

	public static interface GameplayEventListener {
		void onGameplayEvent(GameplayEvent event);
		default void register() { flowEventListeners.add(this); }
		default void unregister() { flowEventListeners.remove(this); }
	}

	public static void dispatch(GameplayEvent e) {
		for (GameplayEventListener l : flowEventListeners) {
			l.onGameplayEvent(e);
		}
	}
}
