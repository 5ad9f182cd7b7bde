/*
 * A Swing button with zero margins that shows its text centered beneath its icon; it can be built
 * empty, from an icon, from an image file path, or from a path plus a caption.
 */
package bogus.core;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Standard button in Bogus, styled with an icon and description underneath it
 */
public class BogusButton extends JButton {
	/**
	 * Shared by every constructor, since the path-based ones delegate to the icon one; zero insets
	 * let the icon reach the button's edges.
	 */
	private static final Insets margins = new Insets(0, 0, 0, 0);

	public BogusButton() {
		super();
		setMargin(margins);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
	}

	public BogusButton(Icon icon) {
		super(icon);
		setMargin(margins);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
	}

	public BogusButton(String imageFile) {
		this(new ImageIcon(imageFile));
	}

	public BogusButton(String imageFile, String text) {
		this(new ImageIcon(imageFile));
		setText(text);
	}
}
