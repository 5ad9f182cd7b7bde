/*
 * Loan terms fixed at creation; the initial value is copied from the collateral's value at that
 * moment.
 */
package mini.loan;

public class Terms {
	public final double initialValue;
	public final double interest;
	public final double minimumPayment;
	public Terms(Item collateral, double interest, double minimumPayment) {
		initialValue = collateral.value;
		this.interest = interest;
		this.minimumPayment = minimumPayment;
	}
}
