/*
 * Registers a text form for AWT rectangles with the shallow serializer; write produces the same
 * comma-separated form that parse reads back.
 */
package owg.util;

import java.awt.Rectangle;
import java.lang.reflect.Field;

import owg.shallowserializer.ShallowSerializer;
import owg.shallowserializer.TypeParser;

/**
 * Teaches {@link ShallowSerializer} the engine's extra value types: a {@link Rectangle} is written
 * as "x, y, width, height".
 */
public class AdditionalParsers {
	private static boolean registered = false;

	public static synchronized void register() {
		if (registered)
			return;
		// The flag is set under the class lock before registering, so repeated calls add the
		// parser only once.
		registered = true;
		ShallowSerializer.registerParser(Rectangle.class, new TypeParser<Rectangle>() {
			@Override
			public Rectangle parse(Class<?> type, String text, Field field) throws IllegalArgumentException {
				// Each part is trimmed before parsing, so "1, 2, 30, 40" gives a rectangle at (1,
				// 2) sized 30 by 40; a non-integer part throws NumberFormatException.
				String[] parts = text.split(",");
				if (parts.length != 4)
					throw new IllegalArgumentException("Not a rectangle (x, y, width, height): " + text);
				int[] v = new int[4];
				for (int i = 0; i < 4; i++)
					v[i] = Integer.parseInt(parts[i].trim());
				return new Rectangle(v[0], v[1], v[2], v[3]);
			}

			@Override
			public String write(Rectangle r) {
				return r.x + ", " + r.y + ", " + r.width + ", " + r.height;
			}
		});
	}
}
