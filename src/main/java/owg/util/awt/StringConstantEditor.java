package owg.util.awt;

import javax.swing.JComboBox;

/**
 * Edits a string by choosing one of a fixed set of strings. A current value that is not among
 * them is kept as a choice, so that it is not lost.
 */
public class StringConstantEditor extends TypeEditor<String> {
	private static final long serialVersionUID = 1L;
	
	private final JComboBox<String> box;
	
	public StringConstantEditor(String value, String[] options, boolean allowNull) {
		box = new JComboBox<>();
		if (allowNull) {
			box.addItem(null);
		}
		boolean found = false;
		for (String o : options) {
			box.addItem(o);
			// Options must not hold null. Matching uses equals, so a null value is never found
			// among them.
			found |= o.equals(value);
		}
		// A value outside the options is added as an extra choice so that it stays selected.
		if (value != null && !found) {
			box.addItem(value);
		}
		// With a null value and no null entry, the first option stays selected.
		if (value != null || allowNull) {
			box.setSelectedItem(value);
		}
		box.addActionListener(e -> fireValueChanged());
		setEditorComponent(box);
	}
	
	@Override
	public String getValue() {
		return (String) box.getSelectedItem();
	}
}
