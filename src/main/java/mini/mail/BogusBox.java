/*
 * Marks a package addressed to Bogus; opening it counts it as found, starts the punch counter's
 * timer and returns the model to show.
 */
package mini.mail;

import fenlanix.deprecated.Sound;

import owg.util.opengl.ObjModel;

public class BogusBox extends Box
    {
    private static final String BOGUS_NAME = "Bogus B.";
    private static final String BOGUS_ADDRESS = "1012 Bogus Blvd.";

    public BogusBox()
        {
        super(BOGUS_NAME, BOGUS_ADDRESS);
        }

    @Override
    public ObjModel open()
        {
        Sound.playPitched("bogusBoxOpen");
        // This count feeds the score and loot shown by Bailed.
        Mail.me.foundPackages++;

        Mail.me.punch.dassCountTimer = 30;

        return Mail.me.dassdogg;
        }
    }
