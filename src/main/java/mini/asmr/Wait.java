/*
 * A Busy that ends after a given number of steps, either handing over to the next Busy or simply
 * ending.
 */
package mini.asmr;

import java.util.function.Supplier;

import owg.util.Calc;

public class Wait implements Busy {

	public Wait(final int life, final String... special) {
		this(life, null, special);
	}

	private int life;
	private final Supplier<Busy> next;
	private final String[] special;
	
	public Wait(final int life, final Supplier<Busy> next, final String... special) {
		this.life = life;
		this.next = next;
		this.special = special;
	}

	@Override
	public void step() throws BusyChangedException, BusyEndedException {
		life--;
		if (life <= 0) {
			// next is only evaluated when the wait runs out; a life of 0 or 1 ends on the first
			// step.
			if (next != null)
				throw new BusyChangedException(next.get());
			throw new BusyEndedException();
		}
	}

	@Override
	public boolean hasKey(String key) {
		return Calc.contains(special, key);
	}

}
