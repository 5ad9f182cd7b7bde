package owg.util.data.property;

/**
 * Told after the value of a property has changed.
 */
public interface PropertyListener<T> {
	/**
	 * Called after the value is stored, so property.get() already returns newValue.
	 */
	public void valueChanged(PropertyImmutable<? extends T> property, T oldValue, T newValue);
}
