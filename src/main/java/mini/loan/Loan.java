/*
 * Tracks one loan's balance hour by hour. Each call to interest grows the principal, bills an
 * installment, takes a payment from a SuperDebitor and then charges a late fee if the loan is
 * behind. A payment clears late fees first, and only the remainder reduces principal and open
 * invoices. clone copies the balances onto a new loan that shares the same Terms, so a simulation
 * can run without touching this one.
 */
package mini.loan;

public class Loan {
	
	private final Itemized loanedItem; 
	private final Terms terms;
	public double unpaidInvoices = 0, unpaidLateFees = 0;
	public double unpaidAmount;
	public double paidAmount = 0;
	public static final double LATE_FEE = 5;
	public Loan(Item item, Terms terms) {
		loanedItem = new Itemized(item);
		this.terms = terms;
		unpaidAmount = terms.initialValue;
	}
	
	@Override
	public Loan clone() {
		Loan l = new Loan(loanedItem.getType(), terms);
		l.unpaidInvoices = unpaidInvoices;
		l.unpaidLateFees = unpaidLateFees;
		l.unpaidAmount = unpaidAmount;
		l.paidAmount = paidAmount;
		return l;
	}
	
	public boolean isBehind() {
		return !isPaid && unpaidInvoices > 0 ? true : false;
	}
	
	public boolean isPaid = false;
	
	// returns how much was paid
	public double interest(SuperDebitor debitor) {
		if(!isPaid) {
			
			// Example: 1000 at interest 0.1 becomes 1100, and a minimumPayment of 50 then adds 50
			// to invoices, capped by the remaining principal.
			unpaidAmount *= 1 + terms.interest;
			unpaidInvoices += Math.min(terms.minimumPayment, unpaidAmount);
			double payment = debitor.getPayment(unpaidInvoices + unpaidLateFees, unpaidAmount);
			paidAmount += payment;
			unpaidLateFees -= payment;
			
			
			
			if(unpaidLateFees < 0) {
				payment = -unpaidLateFees;
				unpaidLateFees = 0;
				unpaidAmount -= payment;
				unpaidInvoices -= payment;
			}
			if(unpaidAmount <= 0) { isPaid = true; return payment; }
			
			if(isBehind()) unpaidLateFees += LATE_FEE;
			
			return payment;
		} else return 0;
	}

	
	public Itemized getItem() {
		return loanedItem;
	}


	public Terms getTerms() {
		return terms;
	}
}
