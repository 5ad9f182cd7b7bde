/*
 * An owned item whose value decays from its purchase hour: base value times percentByHour to the
 * power of elapsed hours, floored at 0.01. For example, a Small Freezer after two hours is worth
 * 200 × 0.8² = 128.
 */
package mini.loan;

import fenlanix.deprecated.Sprite;

public class Itemized {
	private final Item type;
	public final int purchaseTime = LoanGame.instance(LoanGame.class).getTime();

	public Itemized(Item type) {
		this.type = type;
	}

	public Item getType() {
		return type;
	}

	public double getValue(double time) {
		return Math.max(0.01, type.value * Math.pow(type.percentByHour, time - purchaseTime));
	}

	public double getValue() {
		return getValue(LoanGame.instance(LoanGame.class).getTime());
	}

	public Sprite getSprite() {
		return LoanGame.instance(LoanGame.class).spritemap.get(type);
	}
}
