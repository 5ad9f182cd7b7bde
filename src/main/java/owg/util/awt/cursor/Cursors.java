package owg.util.awt.cursor;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/**
 * Shared cursors.
 */
public class Cursors {
	/**
	 * All of these cursors are made once, when the class loads. The blank cursor needs no drawing
	 * because a new ARGB image starts fully transparent.
	 */
	public static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();
	
	/** A fully transparent cursor, for hiding the pointer. */
	public static final Cursor NO_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
			new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), "none");
	
	/**
	 * Resize cursors by direction: 0 right, 1 top-right, 2 top, 3 top-left, 4 left, 5 bottom-left,
	 * 6 bottom, 7 bottom-right.
	 */
	public static final Cursor[] CURSOR_SCALE = {
		Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR),
	};
}
