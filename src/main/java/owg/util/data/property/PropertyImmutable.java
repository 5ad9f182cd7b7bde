package owg.util.data.property;

import owg.util.data.Referencer;

/**
 * Read-only view of a {@link Property}: its value, type and owner, and listening to its changes.
 */
public interface PropertyImmutable<T> {
	/** The current value. */
	public T get();

	/** The type of the values, or null if it was neither given nor known from the initial value. */
	public Class<T> getType();

	/** The object the property was created for (the modifier, if one was given). */
	public Object getOwner();

	/** The listener is told of every change of the value. */
	public void addListener(PropertyListener<? super T> listener);

	/**
	 * The listener is held only weakly by the property; the referencer holds it strongly, so it is
	 * told of changes for as long as the referencer is reachable.
	 */
	public void addWeakListener(Referencer referencer, PropertyListener<? super T> listener);
}
