package owg.util.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of enum-like classes whose constants are ordinary objects, so they can have subclasses and
 * generic parameters. Registered constants are listed per class in creation order.
 */
public abstract class OwgEnum<T extends OwgEnum<T>> {
	private static final HashMap<Class<?>, ArrayList<OwgEnum<?>>> values = new HashMap<>();

	/** Creates a registered constant. */
	protected OwgEnum() {
		this(true);
	}

	/** Creates a constant, registered only if register is true. */
	protected OwgEnum(boolean register) {
		if (register) {
			synchronized (values) {
				// A constant is listed under its own class and under every superclass below
				// OwgEnum. So a constant of a subclass also counts among the values of its parent
				// class.
				for (Class<?> c = getClass(); c != OwgEnum.class; c = c.getSuperclass())
					values.computeIfAbsent(c, k -> new ArrayList<>()).add(this);
			}
		}
	}

	/** The number of registered constants of the class. */
	public static int getNumValues(Class<? extends OwgEnum<?>> type) {
		// Runs the class's static initializer first, so its constants exist before they are
		// counted.
		init(type);
		synchronized (values) {
			ArrayList<OwgEnum<?>> list = values.get(type);
			return list == null ? 0 : list.size();
		}
	}

	/** The registered constant of the class with the given index. */
	public static <E extends OwgEnum<?>> E getValue(Class<E> type, int index) {
		init(type);
		synchronized (values) {
			// Throws NullPointerException if the class has no registered constants, and
			// IndexOutOfBoundsException if the index is out of range.
			return type.cast(values.get(type).get(index));
		}
	}

	/** Runs the static initializer of the class, which creates its constants. */
	private static void init(Class<?> type) {
		try {
			Class.forName(type.getName(), true, type.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
