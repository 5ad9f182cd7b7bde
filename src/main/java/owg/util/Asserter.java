package owg.util;

/**
 * Assertions that hold whether or not the JVM runs with assertions enabled.
 */
public class Asserter {
	public static void check(boolean condition) {
		// AssertionError is an Error, so catch (Exception) blocks do not swallow it.
		if (!condition)
			throw new AssertionError();
	}

	public static void check(boolean condition, String message) {
		if (!condition)
			throw new AssertionError(message);
	}
}
