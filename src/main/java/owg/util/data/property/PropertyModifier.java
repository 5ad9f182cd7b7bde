package owg.util.data.property;

/**
 * Sees every value written to a property before it is stored, and returns the value to store
 * instead.
 */
public interface PropertyModifier<T> {
	/**
	 * The return value is stored. Returning oldValue rejects the write, and then no listener is
	 * told. oldValue is null for the initial value.
	 */
	public T parameterModification(PropertyImmutable<?> param, T oldValue, T newValue);
}
