/*
 * Coin values as collectibles. collect plays the coin sound, adds the coin's worth to the money
 * total and increments that coin's count in heldCurrency.
 */
package mini.legs;

import fenlanix.deprecated.Sound;

public enum Currency implements Collectible {


    QUARTER(0.25),
    DIME(0.1),
    NICKEL(0.05),
    PENNY(0.01);

    /**
     * Cached copy of values(), so callers avoid cloning the array each time.
     */
    public static final Currency[] values = values();

    public double worth;

    Currency(double worth) {
        this.worth = worth;
    }

    @Override
    public void collect() {
        Sound.playPitched(Legs.me.CURRENCY);
        Legs.me.money += worth;
        // Relies on heldCurrency already having an entry for this coin.
        Legs.me.heldCurrency.replace(this, Legs.me.heldCurrency.get(this) + 1);

    }
}
