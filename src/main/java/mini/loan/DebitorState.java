/*
 * Where a debitor is: out in town or at the office.
 */
package mini.loan;

public enum DebitorState {
	OUTSIDE, AT_OFFICE;
}
