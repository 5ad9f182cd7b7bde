package owg.util.awt;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A component that edits one value of type X. Listeners are told each time the user commits a
 * new value; getValue returns the latest committed value.
 */
public abstract class TypeEditor<X> extends JPanel {
	private static final long serialVersionUID = 1L;
	
	protected TypeEditor() {
		super(new BorderLayout());
	}
	
	/** Places the single component that does the editing. */
	protected void setEditorComponent(JComponent c) {
		// Any earlier editor component is removed, so the panel holds exactly one.
		removeAll();
		add(c, BorderLayout.CENTER);
	}
	
	public abstract X getValue();
	
	public void addActionListener(ActionListener l) {
		// The listeners are stored in JComponent's listenerList next to its other listener types.
		listenerList.add(ActionListener.class, l);
	}
	
	/** Tells the listeners that the value has changed. */
	protected void fireValueChanged() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "valueChanged");
		for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
			l.actionPerformed(e);
		}
	}
	
	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		// The tip also goes to the children, which cover the panel and would otherwise show none.
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i) instanceof JComponent) {
				((JComponent)getComponent(i)).setToolTipText(text);
			}
		}
	}
}
