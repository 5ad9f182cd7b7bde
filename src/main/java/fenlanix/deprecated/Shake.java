/*
 * Invisible entity whose x, y and z random-walk each step by an amount scaled by spd. Three
 * independent timers each pull one coordinate toward zero at random intervals, so the values drift
 * without running away, which is suited to screen shake offsets.
 */
package fenlanix.deprecated;

import owg.util.Calc;

public class Shake extends Entity {

    public double spd, z = 0;
    public static final double DEFAULT = 0.075;

    public Shake() {
        this(DEFAULT);
    }

    public Shake(double speed) {
        super(0, 0, 3);
        spd = speed;
        // Each axis gets its own random first delay, so the pull-backs are not in step.
        alarm[0] = 1 + (int)Calc.random(35);
        alarm[1] = 1 + (int)Calc.random(35);
        alarm[2] = 1 + (int)Calc.random(35);
    }

    /**
     * Creates amount independent instances; they are not added to any list here.
     */
    public static Shake[] shake(int amount, double shake) {

        Shake[] out = new Shake[amount];
        for (int i = 0; i < amount; i++) {
            out[i] = new Shake(shake);
        }

        return out;
    }

    public static Shake[] shake(int amount) {
        return shake(amount, DEFAULT);
    }

    @Override
    public void alarmEvent(int i) {
        if (i == 0) {
            // Calc.approachDiv moves the value toward 0 with a divisor of 2.5.
            x = Calc.approachDiv(x, 0, 2.5);
        }
        else if (i == 1) {
            y = Calc.approachDiv(y, 0, 2.5);
        }
        else {
            z = Calc.approachDiv(z, 0, 2.5);
        }

        // Re-armed at each firing, so each axis keeps getting pulled back.
        alarm[i] = 1 + (int)Calc.random(35);
    }

    @Override
    public void step() {
        x += Calc.rangedRandom(spd);
        y += Calc.rangedRandom(spd);
        z += Calc.rangedRandom(spd);

        alarmStep();
    }

    @Override
    public void render() {

    }
}
