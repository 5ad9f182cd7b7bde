package owg.util.awt;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edits a list of strings as one text, items separated by a delimiter. Every item must match the
 * filter, if there is one; otherwise the text is marked red and not committed. Leaving the text
 * commits.
 */
public class StringArrayEditor extends TypeEditor<String[]> {
	private static final long serialVersionUID = 1L;
	private static final Color INVALID = new Color(255, 160, 160);
	
	private final JTextArea area;
	private final Color validBackground;
	private final String filter, splitDelimiter;
	private final boolean retainEmptyStrings;
	private String[] value;
	
	/**
	 * @param filter Regular expression every item must match, or null.
	 * @param splitDelimiter Regular expression between items in the typed text.
	 * @param displayDelimiter Put between items when showing the value.
	 * @param retainEmptyStrings Whether empty items are kept.
	 */
	public StringArrayEditor(String[] value, String filter, String splitDelimiter, String displayDelimiter, boolean retainEmptyStrings) {
		// A null array is kept as an empty one, so value is never null.
		this.value = value == null ? new String[0] : value;
		this.filter = filter;
		this.splitDelimiter = splitDelimiter;
		this.retainEmptyStrings = retainEmptyStrings;
		// The text is shown with displayDelimiter but split on splitDelimiter, so it reads back
		// the same only when the split pattern matches the display delimiter.
		area = new JTextArea(String.join(displayDelimiter, this.value));
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		validBackground = area.getBackground();
		area.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
		setEditorComponent(new JScrollPane(area));
	}
	
	private void commit() {
		// Limit -1 keeps trailing empty parts, so "a,,b," split on "," gives four parts. The empty
		// ones are dropped unless retainEmptyStrings is set.
		String[] parts = area.getText().split(splitDelimiter, -1);
		ArrayList<String> items = new ArrayList<>();
		for (String s : parts) {
			if (s.isEmpty() && !retainEmptyStrings) {
				continue;
			}
			// One bad item rejects the whole text, and value keeps its last committed contents.
			if (filter != null && !s.matches(filter)) {
				area.setBackground(INVALID);
				return;
			}
			items.add(s);
		}
		area.setBackground(validBackground);
		String[] newValue = items.toArray(new String[items.size()]);
		// Listeners hear only of real changes, not of every loss of focus.
		if (!Arrays.equals(newValue, value)) {
			value = newValue;
			fireValueChanged();
		}
	}
	
	@Override
	public String[] getValue() {
		// A copy, so callers cannot change the committed array.
		return value.clone();
	}
}
