package bogus.settings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotations to describe settings fields without too much work.
 */
public class Decorations {
	/**
	 * Lower bound for the numeric value; absent means unbounded.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Min {
		double value();
	}

	/**
	 * Upper bound for the numeric value; absent means unbounded.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Max {
		double value();
	}

	/**
	 * Changes to this field are not copied to the live target.
	 * @see RequiresRestart which implies this but carries a more specific name.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface DelayedLive {}

	/**
	 * The field cannot immediately apply unsaved changes
	 * and requires a restart.
	 * This is a special case of {@link DelayedLive};
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface RequiresRestart {}

	/**
	 * Display this field in edit field with this text.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Name {
		/**
		 * Label shown instead of the Java field name.
		 */
		String value();
	}

	/**
	 * The field is only relevant if another public field of the same class has a given value.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface DependsOn {
		/** The name of the public field this field depends on. */
		String field();
		/** The value that the <code>field</code> must have. Booleans compare as 0/1, enums by ordinal. */
		int value();
	}

	/**
	 * Multiplier applied to the value when it is displayed.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface DisplayValueMultiplier {
		/**
		 * Affects only the displayed string, never the stored value; 100 would show 0.5 as 50.
		 */
		double value();
	}

	/**
	 * A prefix added to the displayed value.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Prefix {
		String value();
	}

	/**
	 * Like prefix, but reversed.
	 * @see Prefix
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Suffix {
		String value();
	}

	/**
	 * A setter for the field instead of allowing direct access.
	 * The setter must take a single argument of the field's type.
	 * A setter should not be combined with {@link RequiresRestart}.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface UseSetter {
		/** The name of the setter method */
		String value();
	}

	/**
	 * Suggested values for GUIs to display, if they support it.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Suggested {
		/**
		 * Values are given as doubles even for integral or enum fields.
		 */
		double[] value();
	}

	/**
	 * Pattern used for non-integral display values after the multiplier is applied; formatted with
	 * English symbols.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Format {
		/**
		 * The format, according to
		 * {@link java.text.DecimalFormat}.
		 */
		String value();
	}

	/**
	 * Both arrays pair by index and should be equally long; booleans match as 0/1 and enums by
	 * ordinal.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface NamedValue {
		/** A particular value of the target number */
		int[] value();
		/** The name to assign to it */
		String[] name();
	}
}
