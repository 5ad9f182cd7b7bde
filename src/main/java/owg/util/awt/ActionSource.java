package owg.util.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Something that ActionListeners can listen to; fireEvents notifies them all, in the order they
 * were added.
 */
public abstract class ActionSource {
	private final ArrayList<ActionListener> listeners = new ArrayList<>();
	
	/**
	 * Duplicates are kept: a listener added twice is called twice.
	 */
	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}
	
	/**
	 * @param modifiers The modifier keys held down during the action, as in ActionEvent.
	 */
	public void fireEvents(int modifiers) {
		// The command string is null and the time is when the events fire.
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null, System.currentTimeMillis(), modifiers);
		// A copy, so listeners may remove themselves.
		for (ActionListener l : new ArrayList<>(listeners)) {
			l.actionPerformed(e);
		}
	}
}
