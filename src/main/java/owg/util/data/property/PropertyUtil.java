package owg.util.data.property;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import owg.util.data.Hidden;

/**
 * Finds the {@link Property} fields of objects by reflection.
 */
public class PropertyUtil {
	public static final Predicate<Field> P_NOT_HIDDEN = f -> f.getAnnotation(Hidden.class) == null;
	public static final Predicate<Field> P_NOT_HIDDEN_NOT_TRANSIENT =
		P_NOT_HIDDEN.and(f -> !Modifier.isTransient(f.getModifiers()));

	/** The values of the non-static, non-hidden Property fields of the object. */
	public static Property<?>[] getProperties(Object owner) {
		return getProperties(owner, P_NOT_HIDDEN);
	}

	/**
	 * The values of the non-static Property fields of the object that pass the filter; fields of
	 * superclasses come first, each class's in declaration order. Null fields are left out.
	 */
	public static Property<?>[] getProperties(Object owner, Predicate<Field> filter) {
		List<Property<?>> props = new ArrayList<>();
		// Fields are looked up again on every call, walking all superclasses.
		for (Field f : propertyFields(owner.getClass())) {
			if (filter.test(f)) {
				Property<?> p = value(f, owner);
				if (p != null)
					props.add(p);
			}
		}
		return props.toArray(new Property<?>[props.size()]);
	}

	/** The name of the field of owner that holds the property, or null if there is none. */
	public static String nameOf(Property<?> prop, Object owner) {
		Field f = fieldOf(prop, owner);
		return f == null ? null : f.getName();
	}

	/** The annotation on the field of owner that holds the property, or null. */
	public static <A extends Annotation> A getAnnotation(Property<?> prop, Object owner, Class<A> annotationType) {
		Field f = fieldOf(prop, owner);
		return f == null ? null : f.getAnnotation(annotationType);
	}

	private static Field fieldOf(Property<?> prop, Object owner) {
		// Matches by identity, so only the field holding this very property counts. If several
		// fields hold it, the first in superclass-first order wins.
		for (Field f : propertyFields(owner.getClass()))
			if (value(f, owner) == prop)
				return f;
		return null;
	}

	private static List<Field> propertyFields(Class<?> c) {
		// The recursion puts superclass fields first; at Object the list starts empty.
		List<Field> fields = c.getSuperclass() == null ? new ArrayList<>() : propertyFields(c.getSuperclass());
		for (Field f : c.getDeclaredFields()) {
			// Only fields declared as Property or a subclass are found; a field declared as
			// PropertyImmutable or Object is not, even if it holds a Property.
			if (!Modifier.isStatic(f.getModifiers()) && Property.class.isAssignableFrom(f.getType()))
				fields.add(f);
		}
		return fields;
	}

	private static Property<?> value(Field f, Object owner) {
		try {
			f.setAccessible(true);
			// A null field gives null, which callers leave out.
			return (Property<?>) f.get(owner);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
