package owg.util.data.property;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import owg.util.data.Referencer;

/**
 * A value with an owner, an optional modifier that sees every write, and listeners that are told
 * of every change.
 * <p>
 * The modifier is the owner when the owner is a {@link PropertyModifier}; it also sees the initial
 * value, with null as the old value. Listeners are only told when the stored value changes (by
 * {@link Objects#equals}).
 */
public class Property<T> implements PropertyImmutable<T> {
	/** Shorthand for a modifier given as a lambda. */
	public interface On<T> extends PropertyModifier<T> {
	}

	private final Object owner;
	private final Class<T> type;
	private T value;
	private final ArrayList<PropertyListener<? super T>> listeners = new ArrayList<>();
	private final ArrayList<WeakReference<PropertyListener<? super T>>> weakListeners = new ArrayList<>();

	public Property(T value) {
		this((Object) null, null, value);
	}

	public Property(Class<T> type, T value) {
		this((Object) null, type, value);
	}

	public Property(Object owner, T value) {
		this(owner, null, value);
	}

	public Property(PropertyModifier<? super T> modifier, T value) {
		this((Object) modifier, null, value);
	}

	public Property(PropertyModifier<? super T> modifier, Class<T> type, T value) {
		this((Object) modifier, type, value);
	}

	/**
	 * With no type given, the type comes from the initial value. For an enum constant with a body
	 * it is the declaring enum, not its anonymous subclass; otherwise it is the runtime class.
	 * With a null value and no type it stays null.
	 */
	@SuppressWarnings("unchecked")
	public Property(Object owner, Class<T> type, T value) {
		this.owner = owner;
		if (type == null && value != null) {
			if (value instanceof Enum)
				type = (Class<T>) ((Enum<?>) value).getDeclaringClass();
			else
				type = (Class<T>) value.getClass();
		}
		this.type = type;
		// The modifier sees the initial value with null as the old value, and may replace it. No
		// listener can be registered yet, so none is told.
		this.value = modify(null, value);
	}

	@SuppressWarnings("unchecked")
	private T modify(T oldValue, T newValue) {
		if (owner instanceof PropertyModifier)
			return ((PropertyModifier<T>) owner).parameterModification(this, oldValue, newValue);
		return newValue;
	}

	@Override
	public T get() {
		return value;
	}

	/** Stores the value (as changed by the modifier) and tells the listeners if it changed. */
	public void set(T newValue) {
		T oldValue = value;
		// The modifier may return a different value, even the old one; in that case no listener is
		// told.
		value = modify(oldValue, newValue);
		if (!Objects.equals(oldValue, value))
			fire(oldValue, value);
	}

	private void fire(T oldValue, T newValue) {
		// Iterating over copies lets listeners add listeners while they are being told. Strong
		// listeners are told before weak ones.
		for (PropertyListener<? super T> l : new ArrayList<>(listeners))
			l.valueChanged(this, oldValue, newValue);
		for (WeakReference<PropertyListener<? super T>> ref : new ArrayList<>(weakListeners)) {
			PropertyListener<? super T> l = ref.get();
			// A listener that has been collected is dropped when it is met during firing.
			if (l == null)
				weakListeners.remove(ref);
			else
				l.valueChanged(this, oldValue, newValue);
		}
	}

	@Override
	public Class<T> getType() {
		return type;
	}

	@Override
	public Object getOwner() {
		return owner;
	}

	/** The object as a value of this property; unchecked when the type is not known. */
	@SuppressWarnings("unchecked")
	public T cast(Object o) {
		// Primitive types are skipped because Class.cast on a primitive class such as int.class
		// throws for every object, Integer included.
		if (type == null || type.isPrimitive())
			return (T) o;
		return type.cast(o);
	}

	@Override
	public void addListener(PropertyListener<? super T> listener) {
		listeners.add(listener);
	}

	@Override
	public void addWeakListener(Referencer referencer, PropertyListener<? super T> listener) {
		// The referencer keeps the listener strongly reachable. The property holds it only weakly,
		// so it stops being told once the referencer is gone.
		referencer.addReference(listener);
		weakListeners.add(new WeakReference<>(listener));
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
