/*
 * Runs a keyed set of actions each time onEndStep is called. Plain actions are wrapped to return
 * false, so they stay until removed by key, while a terminating action is dropped as soon as its
 * supplier returns true. The put and remove methods return what was stored under the key before,
 * as Map does.
 */
package fenlanix.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class ActionMapRunner implements EndStepListener {
	private Map<Object, Supplier<Boolean>> terminatingActions;

	public ActionMapRunner() {
		terminatingActions = new HashMap<Object, Supplier<Boolean>>();
	}

	public Supplier<Boolean> putTerminatingAction(Object key, Supplier<Boolean> terminatingAction) {
		return terminatingActions.put(key, terminatingAction);
	}

	public Supplier<Boolean> putAction(Object key, Runnable action) {
		return terminatingActions.put(key, () -> {
			action.run();
			return false;
		});
	}

	public Supplier<Boolean> removeAction(Object key) {
		return terminatingActions.remove(key);
	}

	public void clearActions() {
		terminatingActions.clear();
	}

	public boolean isEmpty() {
		return terminatingActions.isEmpty();
	}

	@Override
	public boolean isListening() {
		return true;
	}

	@Override
	public void onEndStep() {
		Set<Map.Entry<Object, Supplier<Boolean>>> entrySet = terminatingActions.entrySet();

		// Entries are removed through the iterator so they can be dropped mid-loop; run order
		// follows the HashMap and is unspecified.
		for (Iterator<Map.Entry<Object, Supplier<Boolean>>> iterator = entrySet.iterator(); iterator.hasNext();) {
			Map.Entry<Object, Supplier<Boolean>> entry = iterator.next();
			if (entry.getValue().get())
				iterator.remove();
		}
	}

	@Override
	public void stopListening(boolean forced) {

	}

}
