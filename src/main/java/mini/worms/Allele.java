/*
 * Models four genotypes, each flagging whether its U and P genes carry a dominant copy. At class
 * load it fills two 4x4 tables over every ordered pair: one says whether their product shows both
 * dominant traits, the other gives a two-letter string for that product.
 */
package mini.worms;

public enum Allele {
	BG(true, true, 0),
	Bg(true, false, 1),
	bG(false, true, 2),
	bg(false, false, 3);
	
	/**
	 * values() keeps declaration order, so index i lines up with each constant's position field.
	 */
	public static final Allele[] ALLELE_ORDER = values();
	public static final String[][] ALLELE_PRODUCT = new String[ALLELE_ORDER.length][ALLELE_ORDER.length];
	public static final boolean[][] ALLELE_DESIRED = new boolean[ALLELE_ORDER.length][ALLELE_ORDER.length];
	
	public final boolean uDominant, pDominant;
	public final int position;
	
	static {
		// fill ALLELE_DESIRED and ALLELE_PRODUCT
		for ( int i = 0; i < 4; ++i ) {
			for ( int j = 0; j < 4; ++j ) {
				ALLELE_DESIRED[i][j] = productIsDesired(ALLELE_ORDER[i], ALLELE_ORDER[j]);
				ALLELE_PRODUCT[i][j] = productAsString(ALLELE_ORDER[i], ALLELE_ORDER[j]);
			}
		}
	}
	
	private Allele(boolean u, boolean p, int pos) {
		uDominant = u;
		pDominant = p;
		position = pos;
	}
	
	/**
	 * True only when at least one parent is dominant in U and at least one is dominant in P; bG
	 * with Bg passes, since Bg supplies U and bG supplies P.
	 */
	private static boolean productIsDesired(Allele a, Allele b) {
		if ( (!a.uDominant && !b.uDominant) ) return false;
		if ( (!a.pDominant && !b.pDominant) ) return false;
		return true;
	}
	
	private static String productAsString(Allele a, Allele b) {
		return (!a.uDominant && !b.uDominant ? "u" : "U")
				+ (!a.pDominant && !b.pDominant ? "p" : "P");
	}
	
}
