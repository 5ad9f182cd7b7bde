/*
 * A what-if debitor for forecasting a loan. It works on clones of the existing loans, so those
 * stay untouched, while the loan under study is used as passed. Each simulateHour adds expected
 * late fees, grows savings, adds salary minus expenses while alive, and charges every loan. It
 * then floors savings at 0 and sets justPaid and justDied when the loan got paid or savings ran
 * out this hour.
 */
package mini.loan;

import java.util.LinkedList;

public class SimulatedDebitor extends SuperDebitor {
	
	private final Loan[] clonedLoans;
	public final Loan loan;
	
	public double lateFees = 0;
	public SimulatedDebitor(Job job, Credit credit, LinkedList<Loan> toBeClonedLoans, double expenses, double savings, Loan loan) {
		this.job = job;
		this.credit = credit;
		{
			clonedLoans = new Loan[toBeClonedLoans.size()];
			int i = 0;
			for(Loan l : toBeClonedLoans) { clonedLoans[i] = l.clone(); i++; }
		}
		this.expenses = expenses;
		this.savings = savings;
		this.loan = loan;
	}
	
	
	@Override
	public double getPaymentImpl(double minimum, double payment, double maximum) { return payment; }
	@Override
	public boolean isDead() { if (savings <= 0) return true; else return false; }
	
	public boolean justPaid = false, justDied = false;
	
	public void simulateHour() {
		boolean prevPaid = loan.isPaid, prevDied = isDead();
		// Example: desperation 2 gives a rate of 0.5, and with 2 cloned loans plus the studied one
		// this adds 0.5 * 5 * 3 = 7.5.
		lateFees += nonpaymentRate() * Loan.LATE_FEE * (1 + clonedLoans.length);
		
		savingsInterest();
		if(!isDead()) {
			savings += job.hourlySalary;
			savings -= expenses;
		}
			
		for(Loan l : clonedLoans) l.interest(this);
		loan.interest(this);
		justPaid = false; if(!prevPaid && loan.isPaid) justPaid = true;
		savings = Math.max(savings, 0);
		justDied = false; if(!prevDied && isDead()) justDied = true;
	}
}
