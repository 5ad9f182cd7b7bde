package mini.pet.scene.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Paints each entry of a combo box on the color of the same index, e.g. entry 3 on colors[3].
 * The closed box (index -1) shows the color of its selected entry.
 */
public class ColorCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 4721196630157386120L;

	private final JComboBox<?> box;
	private final Color[] colors;

	public ColorCellRenderer(JComboBox<?> box, Color[] colors)
	{
		this.box = box;
		this.colors = colors;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The super call resets the text, colors and border on every call. Since one component
		// paints every cell, this keeps the colors of earlier cells from carrying over.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		int i = index == -1 ? box.getSelectedIndex() : index;
		// Indices without a color keep the default look.
		if (i >= 0 && i < colors.length && colors[i] != null)
		{
			Color c = colors[i];
			setBackground(c);
			// Dark text on light colors and light text on dark ones, by perceived brightness.
			boolean light = c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114 > 128000;
			setForeground(light ? Color.BLACK : Color.WHITE);
			// The highlighted entry keeps its color and is marked by a border instead.
			if (isSelected)
				setBorder(BorderFactory.createLineBorder(light ? Color.BLACK : Color.WHITE, 2));
		}
		return this;
	}
}
