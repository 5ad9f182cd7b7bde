/*
 * Shows list entries as text: a Placeable2D appears as its name followed by its simple class name
 * in parentheses, e.g. "door1 (Door)", and any other value reaches the default renderer unchanged.
 */
package owg.util.editor2d;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import owg.util.editor2d.entity.Placeable2D;

/**
 * Shows a placeable object in a list by its name and class.
 */
public class Placeable2DCellRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;
	
	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Object shown = value;
		if (value instanceof Placeable2D) {
			Placeable2D p = (Placeable2D)value;
			shown = p.getName() + " (" + p.getClass().getSimpleName() + ")";
		}
		return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
	}
}
