/*
 * Comparison operators for numbers. The equal flag lets LESS_EQUAL, GREATER_EQUAL and EQUAL
 * succeed on equal values.
 */
package mini.ads;

public enum Compare {
	LESS,
	LESS_EQUAL(true),
	GREATER,
	GREATER_EQUAL(true),
	EQUAL(true);
	
	public final boolean equal;
	
	private Compare(boolean equal) {
		this.equal = equal;
	}
	
	private Compare() {
		this(false);
	}
	
	public static boolean evaluate(double left, Compare compare, double right) {
		// EQUAL passes only through this check. For example, evaluate(2, LESS_EQUAL, 2) is true,
		// while evaluate(2, LESS, 2) falls through to false.
		if (compare.equal && left == right) return true;
		if (compare == LESS || compare == LESS_EQUAL) {
			if (left < right) return true;
		} else if (compare == GREATER || compare == GREATER_EQUAL) {
			if (left > right) return true;
		}
		return false;
	}
	
}
