package mini.loan;

/**
 * Base for anyone paying loans. Subclasses pick the final payment and decide when they are dead.
 */
public abstract class SuperDebitor {
	// only call once per turn.
	public double getPayment(double minimum, double maximum) {
		if(isDead()) return 0;
		
		double payment = minimum;
		if(0.75 * savings > ((minimum + maximum)/2)) payment = (minimum  + maximum) / 2; 
		// The chosen payment capped by savings and maximum, never below 0. For example, minimum
		// 100 and savings 60 give 60.
		payment = Math.min(maximum, Math.max(0, Math.min(savings, payment)));
		payment = getPaymentImpl(minimum, payment, maximum);
		// Savings drop by whatever getPaymentImpl returns.
		savings -= payment;
		return payment;
	}
	
	public abstract double getPaymentImpl(double minimum, double payment, double maximum);
	
	/** What is the average chance to NOT pay off your loans?*/
	public final double nonpaymentRate() {
		// Desperation 1 gives 0.25.
		return credit.desperation / 4f;
	}
	
	public double expenses;
	public Credit credit;
	public Job job;
	
	public double savings;
	
	
	public abstract boolean isDead();
	
	protected final void savingsInterest() {
		// 0.1% per call on positive savings only: 1000 becomes 1001.
		if(savings > 0) savings *= 1.001;
	}
}
