package owg.util.awt;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Scales the Swing look and feel for high resolution screens while it is in use: constructing it
 * enlarges every default font by the UI scale, dispose() puts them back.
 */
public class ScalableSwing {
	private final int uiScale;
	private final Map<Object, Object> originalFonts = new HashMap<>();
	
	public ScalableSwing() {
		int s;
		try {
			// 96 dots per inch counts as scale 1. Rounding gives 1 at 120, 2 at both 144 and 192,
			// and never less than 1.
			s = Math.max(1, Math.round(Toolkit.getDefaultToolkit().getScreenResolution() / 96f));
		} catch (Exception e) {
			s = 1;
		}
		uiScale = s;
		if (uiScale != 1) {
			// The keys are copied first, so putting the new fonts does not change the set being
			// walked.
			for (Object key : UIManager.getDefaults().keySet().toArray()) {
				Object value = UIManager.get(key);
				if (value instanceof FontUIResource) {
					Font f = (Font)value;
					// The original is kept for dispose before it is replaced.
					originalFonts.put(key, value);
					UIManager.put(key, new FontUIResource(f.deriveFont(f.getSize2D() * uiScale)));
				}
			}
		}
	}
	
	/** @return The whole number of screen pixels per standard pixel, at least 1. */
	public int getUIScale() {
		return uiScale;
	}
	
	/** A check box whose box is drawn at the UI scale. */
	public JCheckBox createJCheckBox(String text, boolean selected) {
		JCheckBox box = new JCheckBox(text, selected);
		Icon icon = UIManager.getIcon("CheckBox.icon");
		if (icon != null && uiScale != 1) {
			box.setIcon(new Icon() {
				@Override
				public void paintIcon(Component c, Graphics g, int x, int y) {
					Graphics2D g2 = (Graphics2D)g.create();
					g2.translate(x, y);
					// The box is painted at standard size and enlarged by the scale. Width and
					// height below report the enlarged size to layout.
					g2.scale(uiScale, uiScale);
					icon.paintIcon(c, g2, 0, 0);
					g2.dispose();
				}
				
				@Override
				public int getIconWidth() {
					return icon.getIconWidth() * uiScale;
				}
				
				@Override
				public int getIconHeight() {
					return icon.getIconHeight() * uiScale;
				}
			});
		}
		return box;
	}
	
	/** Restores the fonts changed by the constructor. */
	public void dispose() {
		for (Map.Entry<Object, Object> e : originalFonts.entrySet()) {
			UIManager.put(e.getKey(), e.getValue());
		}
		// Cleared, so a second dispose puts nothing back.
		originalFonts.clear();
	}
}
