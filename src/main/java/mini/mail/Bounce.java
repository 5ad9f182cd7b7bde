/*
 * Moves a vertical offset y that stays at or above... at or below 0: after a random wait it jumps
 * upward (negative), gravity pulls it back, and it clamps to 0 on landing.
 */
package mini.mail;

import owg.util.Calc;

public class Bounce
    {
    public double y;

    public double vspeed;
    private int timer;

    private final double jumpSpeed, gravSpeed;
    private final int timerMax;

    public Bounce(double jumpSpeed, double gravSpeed, int timerMax)
        {
        this.jumpSpeed = -Math.abs(jumpSpeed);
        this.gravSpeed = Math.abs(gravSpeed);
        this.timerMax = timerMax;
        setTimer();
        }

    private void setTimer()
        {
        timer = (int) Calc.random(timerMax) + 1;
        }

    public void step()
        {
        if (timer > 0)
            timer--;

        // A new jump starts only when grounded; with (-12, 4), y goes -12, -20, -24, -24, -20, and
        // so on back to 0.
        if (timer <= 0 && y == 0)
            {
            setTimer();

            vspeed = jumpSpeed;
            }

        y += vspeed;

        if (y >= 0)
            {
            y = 0;
            vspeed = 0;
            }
        else
            {
            vspeed += gravSpeed;
            }
        }
    }
