/*
 * Builds a ReadWriteDouble over a reflected field of a given object. A field whose declared type
 * is Property is dereferenced once and then accessed through that Property. Any other field is
 * read and written by reflection on every call. Both paths share readDouble and createWriteValue,
 * so Double, Float and Integer values convert to and from double.
 */
package mini.track.util;

import java.lang.reflect.Field;

import owg.util.data.property.Property;

public final class ReadWriteDoubleAccess {

	public static ReadWriteDouble create(final Field field, final Object object) {
		if (Property.class.isAssignableFrom(field.getType())) {
			try {
				@SuppressWarnings("unchecked")
				final Property<? super Object> tProperty = (Property<? super Object>) field.get(object);
				return new PropertyReadWrite(tProperty);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		else
			return new FieldReadWrite(field, object);
	}

	private static class PropertyReadWrite implements ReadWriteDouble {
		private final Property<? super Object> tProperty;

		public PropertyReadWrite(Property<? super Object> tProperty) {
			this.tProperty = tProperty;
		}

		@Override
		public double read() {
			return readDouble(tProperty.get());
		}

		@Override
		public void write(double d) {
			final Object writeValue = createWriteValue(tProperty.getType(), d);
			tProperty.set(writeValue);
		}
	}

	private static class FieldReadWrite implements ReadWriteDouble {
		private final Field field;
		private final Object object;

		public FieldReadWrite(Field field, Object object) {
			this.field = field;
			this.object = object;
		}

		@Override
		public double read() {
			try {
				final Object value = field.get(object);
				return readDouble(value);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void write(double d) {
			// The conversion is chosen by the field's declared type, so a primitive float or int
			// field receives a value of its own kind.
			final Object writeValue = createWriteValue(field.getType(), d);

			try {
				field.set(object, writeValue);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Picks the boxed type from the target type. Double or a supertype such as Number or Object
	 * gets a Double. float or Float gets a float. int or Integer gets a truncated int, so 2.9
	 * becomes 2 and -2.9 becomes -2. Anything else gets a Double.
	 */
	private static Object createWriteValue(Class<?> clazz, double d) {
		if (clazz.isAssignableFrom(Double.class))
			return d;
		else if (clazz.isAssignableFrom(Float.class) || clazz == float.class)
			return (float) d;
		else if (clazz.isAssignableFrom(Integer.class) || clazz == int.class)
			return (int) d;
		else
			return d;
	}

	/**
	 * null and any other type, such as Long, read as 0.
	 */
	private static double readDouble(Object value) {
		if (value instanceof Double)
			return (Double) value;
		else if (value instanceof Float)
			return (Float) value;
		else if (value instanceof Integer)
			return (Integer) value;
		return 0;
	}

	private ReadWriteDoubleAccess() { }
}
