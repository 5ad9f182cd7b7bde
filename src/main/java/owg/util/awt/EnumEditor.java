package owg.util.awt;

import javax.swing.JComboBox;

/**
 * Edits an enum value with a list of its constants. When the initial value is null, null is
 * offered as well.
 */
public class EnumEditor<X> extends TypeEditor<X> {
	private static final long serialVersionUID = 1L;
	
	private final JComboBox<X> box;
	
	public EnumEditor(Class<X> type, X value) {
		box = new JComboBox<>();
		// A null entry is offered only when starting from null, so a non-null value cannot be
		// cleared later.
		if (value == null) {
			box.addItem(null);
		}
		for (X c : type.getEnumConstants()) {
			box.addItem(c);
		}
		box.setSelectedItem(value);
		box.addActionListener(e -> fireValueChanged());
		setEditorComponent(box);
	}
	
	@Override
	public X getValue() {
		return cast(box.getSelectedItem());
	}
	
	@SuppressWarnings("unchecked")
	private X cast(Object o) {
		return (X) o;
	}
}
