/*
 * Tracks a key turning in an ignition as a counter that rises while bailing and falls otherwise,
 * and reports completion once it reaches BAIL_TIME. Each unit crossed can trigger a timed sound.
 * render draws layered ignition frames with the key sliding in and then rotating. step must run
 * each frame for displayBail to follow bail.
 */
package mini.mail;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import java.util.HashMap;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Bail
    {
    public static final int BAIL_TIME = 60;
    private static final int HALF_BAIL_TIME = BAIL_TIME / 2;
    
    public Bail()
        {
        this.timedSound.put(HALF_BAIL_TIME, "ignitionEnter");
        this.timedSound.put(BAIL_TIME, "engineStart");

        // The four turn sounds are spaced evenly over the second half: div = 30 / 5 = 6, so they
        // fall at 36, 42, 48 and 54, between ignitionEnter at 30 and engineStart at 60.
        int sounds = 4;
        int div = HALF_BAIL_TIME / (sounds + 1);
        int at = HALF_BAIL_TIME;

        for (int i = 0; i < sounds; i++)
            {
            at += div;
            this.timedSound.put(at, "ignitionTurn" + i);
            }
        
        this.bail = 0;
        this.displayBail = this.bail;
        this.key = new Sprite("bailKey", 0.46875f, 0.546875f);
        this.ignition = new Sprite("bailIgnition");
        this.keyStencil = new Sprite("bailKeyStencil", this.key.oX, this.key.oY);
        this.ignitionStencil = new Sprite("bailIgnitionStencil");
        this.keyPos = new V2D(700, 460);
        this.ignitionPos = new V2D(780, 380);
        // Per-unit step that brings the key from keyPos to ignitionPos in 30 units: (80 / 30, -80
        // / 30).
        this.advanceBy = new V2D((ignitionPos.x() - keyPos.x()) / HALF_BAIL_TIME, (ignitionPos.y() - keyPos.y()) / HALF_BAIL_TIME);
        this.lastBailing = false;
        }

    private final HashMap<Integer, String> timedSound = new HashMap<Integer, String>();

    private int bail;
    private double displayBail;

    private final Sprite key, ignition, keyStencil, ignitionStencil;
    private final V2D keyPos, ignitionPos, advanceBy;

    public boolean lastBailing;

    public boolean step(final boolean bailing)
        {
        int add = 0;

        // The counter rises 3 per bailing step and falls 4 otherwise, so from 0 it takes 20 steps
        // of bailing to reach 60.
        if (bailing)
            {
            add = 3;
            }
        else if (bail > 0)
            {
            add = -4;
            }

        // The counter moves one unit at a time so no sound value is skipped; the sounds fire on
        // the way down as well as up.
        for (int i = 0; i < Math.abs(add); i++)
            {
            bail += Math.signum(add);
            String s;

            if ((s = this.timedSound.get(bail)) != null)
                {
                Audio.play(s, null, 1, null, 1.0f);
                }
            }

        displayBail = Calc.approachDiv(displayBail, bail, 2);

        this.lastBailing = bailing;

        if (bail >= BAIL_TIME)
            {
            return true;
            }

        return false;
        }

    public void render()
        {
        boolean drawKey = this.bail > 0;
        int bail = Math.min(this.bail, BAIL_TIME);
        // The key only rotates in the second half: at bail 40 the angle is (30 - 40) * 0.075 =
        // -0.75, and at 60 it is -2.25.
        float angle = (bail >= HALF_BAIL_TIME ? ((HALF_BAIL_TIME - bail) * 0.075f) : 0);

        // Uses the smoothed displayBail, capped at 30, so the key slides smoothly and stops at the
        // ignition.
        double multiplier = Math.min(HALF_BAIL_TIME, this.displayBail);

        final V2D movedKey = new V2D(this.keyPos.x() + this.advanceBy.x() * multiplier, this.keyPos.y() + this.advanceBy.y() * multiplier);

        BogusCore.egl.setColor(ColorF.WHITE);

        this.ignitionStencil.render(0, ignitionPos.x(), ignitionPos.y());
        this.ignition.render(0, ignitionPos.x(), ignitionPos.y());

        this.ignition.render(1, ignitionPos.x(), ignitionPos.y(), 1, 1, angle);

        if (drawKey)
            {
            (this.displayBail >= HALF_BAIL_TIME ? this.keyStencil : this.key).render(0, movedKey.x(), movedKey.y(), 1, 1, angle);
            }

        this.ignition.render(2, ignitionPos.x(), ignitionPos.y(), 1, 1, angle);
        this.ignition.render(3, ignitionPos.x(), ignitionPos.y());

        if (drawKey)
            {
            this.keyStencil.render(0, movedKey.x(), movedKey.y(), 1, 1, angle);
            }
        }
    }
