/*
 * Creates entities at the origin with small random velocities. On each step they move, their
 * position and speed are eased back with Calc.approachDiv, and they take a fresh random kick, so
 * they wander around (0, 0). They draw nothing.
 */
package mini.worms;

import fenlanix.deprecated.Entity;

import owg.util.Calc;

public class Shake extends Entity {
    public Shake() {
        super(0, 0);
        hspeed = Calc.rangedRandom(0.2);
        vspeed = Calc.rangedRandom(0.2);
    }

    /**
     * An amount of 0 gives an empty array, and a negative amount throws
     * NegativeArraySizeException.
     */
    public static Shake[] shake(int amount) {
        Shake[] out = new Shake[amount];
        for (int i = 0; i < amount; i++) {
            out[i] = new Shake();
        }
        return out;
    }

    @Override
    public void step() {
        x += hspeed;
        y += vspeed;
        x = Calc.approachDiv(x, 0, 4);
        y = Calc.approachDiv(y, 0, 4);
        hspeed = Calc.approachDiv(hspeed, 0, 12);
        vspeed = Calc.approachDiv(vspeed, 0, 12);

        hspeed += Calc.rangedRandom(0.2);
        vspeed += Calc.rangedRandom(0.2);
    }

    @Override
    public void render() {
    }
}
