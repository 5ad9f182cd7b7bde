/*
 * Wraps one reflected settings field that exists on two instances of the same class: a writable
 * copy that receives every edit and a live copy that receives only some of them. The constructor
 * reads each annotation from Decorations, plus Comment, once into final fields, falling back to
 * defaults when an annotation is absent. Reads go through getDouble or valueString, which turn the
 * stored value into a number or a display string. Writes go through set, either directly or via
 * setDoubleValue. isDependencyMet reads a second field of the writable instance to decide whether
 * this one applies.
 */
package bogus.settings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import bogus.settings.Decorations.*;
import owg.shallowserializer.ShallowSerializer.Comment;

/**
 * A settings field, decorated using {@link Decorations}.
 * Also includes a public {@link #displayValueMultiplier}, which provides display integration.
 */
public class DecoratedField {
	/**
	 * Read on both targets, but the setter, when present, is used only for the writable one.
	 */
	private final Field field;
	public final Class<?> type;
	/**
	 * Instances of the same class, checked only by the assert; they may be one and the same
	 * object, in which case set() writes once.
	 */
	private final Object writable, live;
	public final String name, comment;
	/**
	 * Unannotated bounds use -Double.MAX_VALUE and Double.MAX_VALUE as sentinels, which hasRange()
	 * checks for.
	 */
	public final double min, max;
	public final double displayValueMultiplier;
	public final double[] suggestions;
	public final boolean requiresRestart;
	public final boolean dontCopyToLive;
	public final String prefix, suffix;
	/**
	 * Public field of the writable class that drives isDependencyMet(); it is null without
	 * DependsOn or when lookup fails, and dependencyValue then stays 0.
	 */
	private final Field dependencyField;
	private final int dependencyValue;
	/**
	 * Null when there is no UseSetter annotation, when lookup fails, or when ignoreSetters was
	 * passed.
	 */
	private final Method setter;

	/**
	 * Keys are the raw value reduced to an int: a number truncated, a boolean as 0 or 1, an enum
	 * by ordinal. The map is never null, only possibly empty.
	 */
	private final HashMap<Integer, String> valueNames;
	/**
	 * Used only by valueString for multiplied values that are not byte, short, int or long; null
	 * without Format.
	 */
	private final DecimalFormat formatter;

	public DecoratedField(Object writableTarget, Object liveTarget, Field f) {
		this(writableTarget, liveTarget, f, false);
	}

	/**
	 * Unresolvable DependsOn or UseSetter targets and conflicting annotations only print warnings,
	 * so bad decorations never make construction fail.
	 */
	public DecoratedField(Object writableTarget, Object liveTarget, Field f, boolean ignoreSetters) {
		assert writableTarget.getClass() == liveTarget.getClass();
		writable = writableTarget;
		live = liveTarget;
		field = f;

		type = f.getType();

		Name nameAnno = f.getAnnotation(Name.class);
		if (nameAnno == null)
			name = f.getName();
		else
			name = nameAnno.value();

		Comment commentAnno = f.getAnnotation(Comment.class);
		if (commentAnno == null)
			comment = null;
		else
			comment = commentAnno.value();

		Min minAnno = f.getAnnotation(Min.class);
		if (minAnno == null)
			min = -Double.MAX_VALUE;
		else
			min = minAnno.value();

		Max maxAnno = f.getAnnotation(Max.class);
		if (maxAnno == null)
			max = Double.MAX_VALUE;
		else
			max = maxAnno.value();

		DisplayValueMultiplier multiplierAnno = f.getAnnotation(DisplayValueMultiplier.class);
		if (multiplierAnno == null)
			displayValueMultiplier = 1;
		else
			displayValueMultiplier = multiplierAnno.value();

		Prefix prefixAnno = f.getAnnotation(Prefix.class);
		if (prefixAnno == null)
			prefix = "";
		else
			prefix = prefixAnno.value();

		Suffix suffixAnno = f.getAnnotation(Suffix.class);
		if (suffixAnno == null)
			suffix = "";
		else
			suffix = suffixAnno.value();

		Suggested suggestedAnno = f.getAnnotation(Suggested.class);
		if (suggestedAnno == null)
			suggestions = null;
		else
			suggestions = suggestedAnno.value();

		Format formatAnno = f.getAnnotation(Format.class);
		if (formatAnno == null)
			formatter = null;
		else {
			// English symbols keep the decimal separator as '.' regardless of the default locale.
			formatter = new DecimalFormat(formatAnno.value(), DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		}

		requiresRestart = f.getAnnotation(RequiresRestart.class) != null;
		dontCopyToLive = f.getAnnotation(DelayedLive.class) != null;
		// Either flag alone already keeps set() from writing the live target, so both together
		// change nothing beyond this warning.
		if (requiresRestart && dontCopyToLive) {
			System.err.println("Warning: Redundant annotations " + RequiresRestart.class.getSimpleName()
					+ " and " + DelayedLive.class.getSimpleName() + " on " + f);
		}

		Field depField = null; int depValue = 0;
		valueNames = new HashMap<Integer, String>();
		NamedValue namedValue = f.getAnnotation(NamedValue.class);
		if (namedValue != null) {
			int[] values = namedValue.value();
			String[] names = namedValue.name();
			if (values.length != names.length) {
				System.err.println("Warning: " + namedValue + " on " + f + " on " + writable + " is unbalanced: "
					+values.length + "/"+names.length);
			}
			// Walking backwards makes the earliest name win for a repeated value: values {1,1}
			// with names {"A","B"} stores B, then overwrites it with A. Entries without a partner
			// are dropped.
			for (int i = Math.min(names.length, values.length)-1; i>=0; i--) {
				valueNames.put(values[i], names[i]);
			}
		}
		DependsOn dependsAnno = f.getAnnotation(DependsOn.class);
		if (dependsAnno != null) {
			try {
				// getField finds only public fields, including inherited ones.
				depField = writable.getClass().getField(dependsAnno.field());
				depValue = dependsAnno.value();
			} catch (Exception e) {
				System.err.println("Warning: " + dependsAnno + " on " + f + " on " + writable
						+ " refers to unaccessible or non-existing field " + dependsAnno.field());
				e.printStackTrace();
			}
		}
		dependencyField = depField;
		dependencyValue = depValue;

		Method setterMethod = null;
		UseSetter useSetterAnno = f.getAnnotation(UseSetter.class);
		if (useSetterAnno != null && !ignoreSetters) {
			try {
				// getMethod needs a public method whose single parameter is exactly the field
				// type, so int versus Integer fails the lookup.
				setterMethod = writable.getClass().getMethod(useSetterAnno.value(), type);
			} catch (Exception e) {
				System.err.println("Warning: " + useSetterAnno + " on " + f + " on " + writable
						+ " refers to unaccessible or non-existing method " + useSetterAnno.value()
						+ "(arg0=" + type + ")");
				e.printStackTrace();
			}
		}
		setter = setterMethod;
		if (setter != null && requiresRestart) {
			System.err.println("Warning: " + f + " on " + writable + " has a setter but requires a restart. This is probably a mistake.");
		}
	}

	/**
	 * True only when both bounds differ from their sentinels, so a field with just Min or just Max
	 * has no range.
	 */
	public boolean hasRange() {
		return (min != -Double.MAX_VALUE) && (max != Double.MAX_VALUE);
	}

	/**
	 * Checks the writable target, not live, so the result follows unsaved edits. Booleans compare
	 * as 0 or 1 and enums by ordinal; for example, DependsOn(value = 0) on a boolean is met while
	 * it is false.
	 */
	public boolean isDependencyMet() {
		if (dependencyField == null) return true;

		Class<?> t = dependencyField.getType();
		try {
			if (t == boolean.class) {
				return dependencyField.getBoolean(writable) == (dependencyValue != 0 );
			}
			else if (t == byte.class) {
				return dependencyField.getByte(writable) == dependencyValue;
			}
			else if (t == short.class) {
				return dependencyField.getShort(writable) == dependencyValue;
			}
			else if (t == int.class) {
				return dependencyField.getInt(writable) == dependencyValue;
			}
			else if (t == long.class) {
				return dependencyField.getLong(writable) == dependencyValue;
			}
			else if (t == double.class) {
				return dependencyField.getDouble(writable) == dependencyValue;
			}
			else if (t == float.class) {
				return dependencyField.getFloat(writable) == dependencyValue;
			}
			else if (Enum.class.isAssignableFrom(t)) {
				// A null enum value throws here and is caught below, so the dependency counts as
				// met.
				return ((Enum)dependencyField.get(writable)).ordinal() == dependencyValue;
			}
			else {
				new Throwable("Warning: " + field + " depends on " + dependencyField
						+ " which has an unworkable type: " + t).printStackTrace();
			}
		} catch (Exception e) {
			System.err.println("Warning: Could not read " + dependencyField + " on " + writable + "(cmp=" + dependencyValue + ")");
			e.printStackTrace();
		}
		// Unreadable or unworkable dependencies do not hide the field
		return true;
	}

	/** Get the value from the writable target. */
	public Object getWritableValue() {
		return get(writable);
	}

	/** Get the value from the live target. */
	public Object getLiveValue() {
		return get(live);
	}

	/**
	 * Reflection failures come back as unchecked exceptions, so callers need no checked handling.
	 */
	private Object get(Object target) {
		try {
			return field.get(target);
		} catch (Exception e) {
			throw new RuntimeException("Could not read " + target + " on " + live);
		}
	}

	public double getLiveDouble() {
		return getDouble(live);
	}
	public double getWritableDouble() {
		return getDouble(writable);
	}

	/**
	 * A null boxed or enum value throws and is rethrown as a RuntimeException. An unsupported type
	 * only logs and yields 0.
	 */
	private double getDouble(Object target) {
		try {
			if (type == boolean.class) {
				return field.getBoolean(target) ? 1 : 0;
			}
			else if (type == byte.class) {
				return field.getByte(target);
			}
			else if (type == short.class) {
				return field.getShort(target);
			}
			else if (type == int.class) {
				return field.getInt(target);
			}
			else if (type == long.class) {
				return field.getLong(target);
			}
			else if (type == double.class) {
				return field.getDouble(target);
			}
			else if (type == float.class) {
				return field.getFloat(target);
			}
			else if (Number.class.isAssignableFrom(type)) {
				return ((Number)field.get(target)).doubleValue();
			}
			else if (type == Boolean.class) {
				return ((Boolean)field.get(target)) ? 1 : 0;
			}
			else if (Enum.class.isAssignableFrom(type)) {
				return ((Enum<?>)field.get(target)).ordinal();
			}
			else {
				new Throwable("Warning: " + field + " on " + target + " cannot be coerced to double(type=" + type + ")").printStackTrace();
			}
		} catch (Exception e) {
			throw new RuntimeException("Could not read " + field + " on " + target);
		}
		return 0;
	}

	// Risk of losing precision...
	/** Sets the writable field(s) to the specified value, rounding(if appropriate/possible) */
	public void setDoubleValue(double v) {
		// Integral types round to nearest: 2.5 becomes 3 in an int and 0.4 becomes false for a
		// boolean. Narrowing casts wrap instead of clamping, so 300 becomes 44 in a byte. For
		// enums the rounded value indexes the constants: 1.6 selects ordinal 2, and an index out
		// of range surfaces as a RuntimeException.
		try {
			Object objValue = null;
			if (type == boolean.class || type == Boolean.class) {
				objValue = new Boolean(Math.round(v) != 0);
			}
			else if (type == byte.class || type == Byte.class) {
				objValue = new Byte((byte)Math.round(v));
			}
			else if (type == short.class || type == Short.class) {
				objValue = new Short((short)Math.round(v));
			}
			else if (type == int.class || type == Integer.class) {
				objValue = new Integer((int)Math.round(v));
			}
			else if (type == long.class || type == Long.class) {
				objValue = new Long(Math.round(v));
			}
			else if (type == double.class || type == Double.class) {
				objValue = new Double(v);
			}
			else if (type == float.class || type == Float.class) {
				objValue = new Float((float)v);
			}
			else if (Enum.class.isAssignableFrom(type)) {
				Object[] vals = type.getEnumConstants();
				objValue = (Enum<?>)vals[(int)Math.round(v)];
			}
			else {
				new Throwable("Warning: " + field + " on " + writable + " cannot be coerced from double(type=" + type + ", value=" + v + ")").printStackTrace();
			}
			if (objValue != null) set(objValue); // object field set() including setter
		} catch (Exception e) {
			throw new RuntimeException("Could not set " + field + " on " + writable + "/" + live, e);
		}
	}

	public String writableValueString(boolean localized) {
		return valueString(localized, writable);
	}

	public String liveValueString(boolean localized) {
		return valueString(localized, live);
	}

	/**
	 * Named values are looked up on the raw stored value, before any multiplier, and intValue
	 * truncates, so 2.7 shows the name given for 2.
	 */
	private String valueString(boolean localized, Object target) {
		try {
			Object v = field.get(target);

			Integer key = null;
			if (v instanceof Number)
				key = ((Number)v).intValue(); // Works with live and writable.
			else if (v instanceof Boolean)
				key = ((Boolean)v) ? 1 : 0;
			else if (v instanceof Enum)
				key = ((Enum<?>)v).ordinal();

			if (key != null) {
				String str = valueNames.get(key);
				if (str != null)
					return str;
			}

			// Example: a double field with multiplier 100 and no Format shows 0.25 as 25.0; with a
			// Format annotation, the formatter's text is shown instead.
			boolean whatsThisAbout = displayValueMultiplier != 1;
			if (whatsThisAbout) {
				if (v instanceof Number) {
					double newVal = ((Number)v).doubleValue() * displayValueMultiplier;

					if (type == byte.class || type == Byte.class) {
						v = new Byte((byte)Math.round(newVal));
					}
					if (type == short.class || type == Short.class) {
						v = new Short((short)Math.round(newVal));
					}
					if (type == int.class || type == Integer.class) {
						v = new Integer((int)Math.round(newVal));
					}
					if (type == long.class || type == Long.class) {
						v = new Long(Math.round(newVal));
					}
					else if (formatter != null) {
						v = formatter.format(newVal);
					}
					else {
						v = new Double(newVal);
					}
				}
				else {
					System.err.println("Warning: " + field + " on " + target + " has a display value multiplier: "
							+ displayValueMultiplier
							+ " but the type " + v.getClass() + " is not multipliable");
				}
			}
			// A null field value fails at toString or getClass and is rethrown as a
			// RuntimeException.
			return prefix + (( v instanceof Boolean ) ?
					(((Boolean)v) ? "Yes" : "No")
					: v.toString()) + suffix;
		} catch (Exception e) {
			throw new RuntimeException("Cannot read " + field + " on target", e);
		}
	}

	/**
	 * Set this field <i>and</i> the live field, where applicable.
	 * @param value the value to set.
	 */
	public void set(Object value) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Don't set the live field if...
		//1. They are the same object(i.e. no backup of settings is present). 2. It requires a restart. 3. It's a delayed live.
		if (live != writable && !requiresRestart && !dontCopyToLive) {
			// Live receives the raw value directly, bypassing the setter, before writable is
			// updated.
			field.set(live, value);
		}
		// If the setter throws, live has already changed while writable may not have.
		if (setter == null)
			field.set(writable, value);
		else setter.invoke(writable, value);
	}
}
