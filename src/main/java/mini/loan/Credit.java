/*
 * Credit grades, each pairing a desperation rate used in loan acceptance with a display label.
 */
package mini.loan;

public enum Credit {
	A(0.025f, "Awesome"),
	B(0.1f,   "Great"),
	C(0.2f,   "Decent"),
	D(0.225f, "Not Good"),
	E(0.375f, "Bad"),
	F(0.55f, "Awful");

	public final float desperation;
	public final String description;

	Credit(float desperation, String description) {
		this.description = description;
		this.desperation = desperation;
	}
	
	/**
	 * A cached array of the constants, used for random picks.
	 */
	public static final Credit[] values = values();
}
