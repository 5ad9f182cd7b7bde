/*
 * Feeds the items of an Iterable or object array to a consumer, skipping items not of the
 * requested type, nulls included. A single EntityBase is passed directly without that type check.
 * Any other variant, including a primitive array, is only reported.
 */
package mini.track.util;

import java.util.function.Consumer;

import owg.util.editor2d.EntityBase;

public final class VariantIterator {

	@SuppressWarnings("unchecked")
	public static <T> void forEach(Class<T> type, Object variant, Consumer<T> itemConsumer) {
		if (variant instanceof Iterable) {
			final Iterable<Object> iterable = (Iterable<Object>) variant;
			for (final Object item : iterable)
				if (type.isInstance(item))
					itemConsumer.accept((T) item);
		}
		else if (variant instanceof Object[]) {
			final Object[] array = (Object[]) variant;
			for (final Object object : array)
				if (type.isInstance(object))
					itemConsumer.accept((T) object);
		}
		else if (variant instanceof EntityBase) {
			itemConsumer.accept((T) variant);
		}
		else {
			System.err.println("Failed to consume " + variant + " as a " + type + " container");
		}
	}

	private VariantIterator() { }
}
