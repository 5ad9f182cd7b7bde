package mini.loan;

import static org.junit.Assert.assertEquals;

import java.util.LinkedList;

import org.junit.Test;

public class SuperDebitorTest {
	/** Savings of 1000 cover the midpoint of 100 and 300 (0.75 * 1000 > 200), so 200 is paid. */
	@Test
	public void largeSavingsPayTheMidpoint() {
		SimulatedDebitor debitor = new SimulatedDebitor(null, null, new LinkedList<>(), 0, 1000, null);
		assertEquals(200, debitor.getPayment(100, 300), 0);
		assertEquals(800, debitor.savings, 0);
	}
}
