/*
 * Converts typed text into a value of a given class and keeps the last value that converted.
 * commit runs parse and, only on success, stores the result and tells listeners if it differs from
 * the old value; a failure leaves the old value and tints the field. parse calls the class's
 * constructor that takes one String.
 */
package owg.util.awt;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JTextField;

/**
 * Edits a value as text. The text is turned into a value with the type's String constructor
 * (a Character takes the first character); text it refuses is marked red and not committed.
 * Enter or leaving the field commits.
 */
public class StringFormattedEditor<X> extends TypeEditor<X> {
	private static final long serialVersionUID = 1L;
	private static final Color INVALID = new Color(255, 160, 160);
	
	private final Class<X> type;
	private final JTextField field;
	private final Color validBackground;
	private X value;
	
	public StringFormattedEditor(Class<X> type, X value) {
		this.type = type;
		this.value = value;
		field = new JTextField(value == null ? "" : String.valueOf(value));
		validBackground = field.getBackground();
		field.addActionListener(e -> commit());
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
		setEditorComponent(field);
	}
	
	private void commit() {
		X newValue;
		// A null start with still empty text stays null and valid, as no constructor is given
		// empty text.
		if (value == null && field.getText().isEmpty()) {
			field.setBackground(validBackground);
			return;
		}
		try {
			newValue = parse(field.getText());
		} catch (IllegalArgumentException e) {
			field.setBackground(INVALID);
			return;
		}
		field.setBackground(validBackground);
		if (newValue == null ? value != null : !newValue.equals(value)) {
			value = newValue;
			fireValueChanged();
		}
	}
	
	private X parse(String text) throws IllegalArgumentException {
		if (type == Character.class) {
			if (text.length() != 1) {
				throw new IllegalArgumentException("Need exactly one character: " + text);
			}
			return type.cast(text.charAt(0));
		}
		try {
			Constructor<X> c = type.getConstructor(String.class);
			// Only String keeps outer spaces; for Integer, " 42 " arrives as "42".
			return c.newInstance(type == String.class ? text : text.trim());
		} catch (InvocationTargetException e) {
			throw new IllegalArgumentException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot make a " + type + " from text", e);
		}
	}
	
	@Override
	public X getValue() {
		return value;
	}
}
