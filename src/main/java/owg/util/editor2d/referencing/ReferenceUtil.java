/*
 * Uses reflection to find the Reference fields of an owner object and to map a reference back to
 * its field, for the field's name and for a color from a Colored annotation. getFieldFor runs the
 * owner scan only when the reference has not been recorded yet. So nameOf and getColorOrDefault
 * need the reference to be a field of the given owner, or they throw.
 */
package owg.util.editor2d.referencing;

import java.lang.reflect.Field;
import java.util.ArrayList;

import owg.util.ReflectionUtil;
import owg.util.editor2d.linking.Colored;
import owg.util.opengl.ColorF;

public class ReferenceUtil {
	public static Reference<?>[] getReferences(Object owner) {
		ArrayList<Reference<?>> list = new ArrayList<>();
		for (Field f : ReflectionUtil.getFields(owner.getClass())) {
			if (Reference.class.isAssignableFrom(f.getType())) {
				// Needed so that private Reference fields can be read.
				f.setAccessible(true);
				try {
					Reference<?> reference = (Reference<?>) f.get(owner);
					
					// Only the first owner seen is kept. A later owner holding the same instance
					// is reported, but the reference is still added to its result.
					if (reference.discovered) {
						if (reference.discoveredOwner != owner) {
							System.err.println("Warning: " + owner + "." + f.getName() + " is a " + Reference.class.getSimpleName() + " field which is shared with " + reference.discoveredOwner + "." + reference.discoveredField.getName());
						}
					} else {
						reference.discoveredField = f;
						reference.discoveredOwner = owner;
						reference.discovered = true;
					}
					list.add(reference);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Reference<?>[] references = new Reference[list.size()];
		list.toArray(references);
		return references;
	}
	public static String nameOf(Reference<?> reference, Object owner) {
		Field field = getFieldFor(reference, owner);
		return field.getName();
	}
	public static float[] getColorOrDefault(Reference<?> reference, Object owner, float[] defaultLinkColor) {
		Field field = getFieldFor(reference, owner);
		Colored c = field.getAnnotation(Colored.class);
		if (c == null) {
			return defaultLinkColor;
		} else {
			try {
				// The value is parsed as hexadecimal, so "FF8000" gives 0xFF8000.
				// NumberFormatException is an IllegalArgumentException, so bad text falls back to
				// the default color.
				return ColorF.rgbToFloat(Integer.parseInt(c.value(), 16));
			} catch (IllegalArgumentException e) {
				System.err.println("Warning: The color " + c.value() + " on " + reference +  " is malformed.");
				return defaultLinkColor;
			}
		}
	}
	private static Field getFieldFor(Reference<?> reference, Object owner) {
		if (!reference.discovered) {
			getReferences(owner);
			if (!reference.discovered) {
				throw new RuntimeException(reference + " is not a field on " + owner + "!");
			}
		}
		return reference.discoveredField;
	}
}
