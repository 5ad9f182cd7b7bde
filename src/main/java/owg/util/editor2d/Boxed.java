package owg.util.editor2d;

import java.util.HashMap;

/**
 * Maps primitive types to their wrapper classes.
 */
public class Boxed {
	private static final HashMap<Class<?>, Class<?>> boxes = new HashMap<>();
	
	static {
		boxes.put(boolean.class, Boolean.class);
		boxes.put(byte.class, Byte.class);
		boxes.put(short.class, Short.class);
		boxes.put(char.class, Character.class);
		boxes.put(int.class, Integer.class);
		boxes.put(long.class, Long.class);
		boxes.put(float.class, Float.class);
		boxes.put(double.class, Double.class);
		boxes.put(void.class, Void.class);
	}
	
	/**
	 * @return The wrapper class of a primitive type, or the type itself when it is not primitive.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getBoxedType(Class<T> type) {
		// Types with no entry, i.e. every non-primitive type, give null here and are returned as
		// they are. void maps to Void like the primitives.
		Class<?> boxed = boxes.get(type);
		return boxed == null ? type : (Class<T>)boxed;
	}
}
