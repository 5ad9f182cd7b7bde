/*
 * Tells the ticker, after each News.advance, what to do next.
 */
package mini.loan;

public enum NewsAt {
	DO_NOTHING, START_NEXT, REMOVE;
}
