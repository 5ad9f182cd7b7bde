/*
 * Resolves text such as pkg.Holder.FIELD to the value of a public static field, cast to the
 * requested type.
 */
package mini.track.util;

import java.lang.reflect.Field;

public final class StaticValueProvider {

	public static <T> T getStaticValue(Class<T> type, String accessText) throws Exception {
		final Field field = getStaticFieldByFullyQualifiedName(accessText);
		final Object object = field.get(null);
		return type.cast(object);
	}

	private static Field getStaticFieldByFullyQualifiedName(final String text) throws Exception {
		// Splits at the last dot, so pkg.Holder.FIELD loads class pkg.Holder and field FIELD. Text
		// without a dot, text starting at its last dot, and text ending in a dot are all rejected.
		final int lastDot = text.lastIndexOf('.');
		if (lastDot == -1)
			throw new IllegalArgumentException("The provided text must have at least one '.'");
		else if (lastDot == 0)
			throw new IllegalArgumentException("The last  '.' in the text must be preceded by additional characters");
		else if (lastDot == (text.length() - 1))
			throw new IllegalArgumentException("The text cannot end with a '.'");

		final String className = text.substring(0, lastDot);
		final String fieldName = text.substring(lastDot + 1);

		final Class<?> clazz = Class.forName(className);
		return clazz.getField(fieldName);
	}

	private StaticValueProvider() { }
}
