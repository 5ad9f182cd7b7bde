package owg.util.editor2d;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Gives the component the keyboard focus when it is first shown, e.g. the text field of a
 * dialog; the listener then removes itself.
 */
public class RequestFocusListener implements AncestorListener {
	@Override
	public void ancestorAdded(AncestorEvent e) {
		JComponent c = e.getComponent();
		c.removeAncestorListener(this);
		// Later, since the dialog may still be taking the focus for its own default component.
		SwingUtilities.invokeLater(c::requestFocusInWindow);
	}
	
	@Override
	public void ancestorRemoved(AncestorEvent e) {
	}
	
	@Override
	public void ancestorMoved(AncestorEvent e) {
	}
}
