/*
 * Keeps a fixed set of independent Bounce instances built with identical parameters. step advances
 * all of them together, and y reads one of them by index.
 */
package mini.mail;

public class BounceGroup {

    private final Bounce[] bounce;

    public BounceGroup(int amount, double jumpSpeed, double gravSpeed, int timerMax) {
        bounce = generate(amount, jumpSpeed, gravSpeed, timerMax);
    }

    public void step() {
        for (Bounce b : bounce) {
            b.step();
        }
    }

    /**
     * The index must be below the amount given to the constructor.
     */
    public double y(int i) {
        return bounce[i].y;
    }

    /**
     * The array length equals amount, so a negative amount throws when the array is allocated.
     */
    private Bounce[] generate(int amount, double jumpSpeed, double gravSpeed, int timerMax) {
        Bounce[] out = new Bounce[amount];
        for (int i = 0; i < amount; i++) {
            out[i] = new Bounce(jumpSpeed, gravSpeed, timerMax);
        }
        return out;
    }

}
