/*
 * Adapts StringArrayEditor to ArrayList: the list is copied into an array for the inner editor,
 * whose change events are fired again from this editor, and every getValue builds a new list from
 * the inner editor's array. A null list yields an empty one from getValue.
 */
package owg.util.awt;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Edits a list of strings as one text, like StringArrayEditor.
 */
public class StringListEditor extends TypeEditor<ArrayList<String>> {
	private static final long serialVersionUID = 1L;
	
	private final StringArrayEditor editor;
	
	public StringListEditor(ArrayList<String> value, String filter, String splitDelimiter, String displayDelimiter, boolean retainEmptyStrings) {
		editor = new StringArrayEditor(value == null ? null : value.toArray(new String[value.size()]),
				filter, splitDelimiter, displayDelimiter, retainEmptyStrings);
		editor.addActionListener(e -> fireValueChanged());
		add(editor, BorderLayout.CENTER);
	}
	
	@Override
	public ArrayList<String> getValue() {
		return new ArrayList<>(Arrays.asList(editor.getValue()));
	}
}
