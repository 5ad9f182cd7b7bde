/*
 * Each toggle of the unlabeled box fires the editor's value-changed notification, and getValue
 * reads the box's selection at call time rather than a stored copy.
 */
package owg.util.awt;

import javax.swing.JCheckBox;

/** Edits a boolean with a check box. */
public class BooleanEditor extends TypeEditor<Boolean> {
	private static final long serialVersionUID = 1L;
	
	private final JCheckBox box;
	
	public BooleanEditor(boolean value) {
		box = new JCheckBox("", value);
		box.addActionListener(e -> fireValueChanged());
		setEditorComponent(box);
	}
	
	@Override
	public Boolean getValue() {
		return box.isSelected();
	}
}
