/*
 * Shows a ColorF as a button filled with that color and labelled with its text; pressing it opens
 * a Swing color chooser seeded with the current value, and a confirmed pick is stored through
 * setColor, then reported to listeners.
 */
package owg.util.awt;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JColorChooser;

import owg.util.opengl.ColorF;

/**
 * Edits a color with a button showing it; clicking opens a color chooser.
 */
public class ColorFEditor extends TypeEditor<ColorF> {
	private static final long serialVersionUID = 1L;
	
	private final JButton button;
	private ColorF value;
	
	public ColorFEditor(ColorF value) {
		button = new JButton(" ");
		button.setOpaque(true);
		button.setBorderPainted(false);
		setColor(value);
		button.addActionListener(e -> {
			Color c = JColorChooser.showDialog(this, "Choose color", toAWT(this.value));
			if (c != null) {
				// AWT channels run from 0 to 255, so each is divided by 255f; a red of 51 becomes
				// 0.2.
				setColor(new ColorF(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, c.getAlpha() / 255f));
				fireValueChanged();
			}
		});
		setEditorComponent(button);
	}
	
	private void setColor(ColorF c) {
		value = c;
		button.setBackground(toAWT(c));
		button.setText(c.toString());
	}
	
	private static Color toAWT(ColorF c) {
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
	}
	
	@Override
	public ColorF getValue() {
		return value;
	}
}
