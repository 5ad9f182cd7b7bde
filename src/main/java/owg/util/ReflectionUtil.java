package owg.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Field lookup that includes the private and inherited fields of a class.
 */
public class ReflectionUtil {
	/**
	 * All fields declared by the class and its superclasses, of any access and static or not,
	 * superclass fields first. They are made accessible where the module system allows it.
	 */
	public static Field[] getFields(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			Field[] declared = c.getDeclaredFields();
			List<Field> own = new ArrayList<>(declared.length);
			Collections.addAll(own, declared);
			// Each class's fields go in at the front, so superclass fields come first. Fields keep
			// their order within each class.
			fields.addAll(0, own);
		}
		for (Field f : fields)
			f.trySetAccessible();
		return fields.toArray(new Field[fields.size()]);
	}

	/**
	 * The accessible field with the given name, declared by the class of the object or the nearest
	 * superclass that has one, or null if there is none.
	 */
	public static Field getField(Object object, String name) {
		// Subclasses are searched first, so a field that shadows one of the same name in a
		// superclass wins.
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.trySetAccessible();
					return f;
				}
			}
		}
		return null;
	}
}
