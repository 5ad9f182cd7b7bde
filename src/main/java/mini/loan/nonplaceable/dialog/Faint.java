/*
 * Plays the closing scene of the minigame. Constructing it awards the win, registers a key, loads
 * two content textures, starts looping music and schedules two alarms. At delay 60, the first
 * alarm starts the faint animation. At delay 600, the second awards the rent award when rent was
 * made and opens a message whose OK throws WinMinigameException. Each step moves and culls
 * pistachios flying across the screen, speeds the faint frame up to 8 and advances the other
 * animation toward 7. Rendering draws the background, then the pistachios, then the shaking faint
 * sprite.
 */
package mini.loan.nonplaceable.dialog;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;
import bogus.settings.Settings;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.util.ArrayList;

import mini.loan.LoanGame;
import mini.loan.LoanSpawner;
import mini.loan.SpriteMessageable;
import mini.loan.nonplaceable.GameStopperDialog;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Faint extends GameStopperDialog {
    private final Sprite faint, stupid, pistachio = new Sprite("pistachio");
    private float subimage = 0, stupidSubimage = 0;

    public Faint() {
        super(new V2D());
        LoanSpawner.win.award();
        LoanGame.instance().addKey(Faint.class);
        final Tex faintTex = TextureLib.loadTexture(Global.contentRelative("faint_mag_pre_9.png"),
                Settings.settings.forcePOTS);
        Global.addContentSprite(faintTex);
        faint = new Sprite(faintTex, .2584270f, .8333333f);
        final Tex stupidTex = TextureLib.loadTexture(Global.contentRelative("stupid_mag_pre_8.png"),
                Settings.settings.forcePOTS);
        Global.addContentSprite(stupidTex);
        stupid = new Sprite(stupidTex, Compass.NORTHWEST);
        Audio.playMusic(-1, 0, 1, "tummyache.ogg");

        // Rent is checked once, here, so both the later award and the text reflect the state at
        // construction.
        final boolean madeRent = LoanGame.instance(LoanGame.class).hasRent();
        final String comment;
        if (madeRent)
            comment = "At least Bogus made rent!";
        else
            comment = "Bogus did not make rent!";
        // step only advances subimage while it is above 0, so setting it to 1 here is what starts
        // the animation.
        alarm(60, () -> subimage = 1);

        alarm(10 * 60, () -> {
            if (madeRent)
                LoanSpawner.madeRent.award();
            // The OK button first destroys this message's layer and then runs the lambda, whose
            // exception ends the minigame as a win.
            new MessageDialog(comment, new SpriteMessageable(new Sprite(faintTex), 7),
                    () -> {throw new WinMinigameException();});
        });
    }

    private final ArrayList<Pistachio> pistachios = new ArrayList<>();
    @Override
    public void step() {
        // Finished pistachios are collected first and removed afterwards, because removing from
        // the list while iterating it would throw ConcurrentModificationException.
        final ArrayList<Pistachio> rmv = new ArrayList<>();
        for (final Pistachio i : pistachios) {
            if(i.step()) rmv.add(i);
        }
        for(final Pistachio i : rmv) pistachios.remove(i);
        super.step();
        if (subimage > 0 && subimage < 8)
        {
            // Adding and then multiplying makes each step larger. From 1: (1+0.1)*1.025 = 1.1275,
            // then (1.2275)*1.025 ≈ 1.258. Once it reaches 8, it is clamped there and the guard
            // stops further growth, so the sound plays only once.
            subimage += .1;
            subimage *= 1.025f;
            if (subimage >= 8)
            {
                Sound.playPitched("sndBlow1");
                subimage = 8;
            }
        }
        stupidSubimage = Calc.approachLin(stupidSubimage, 7, .25f);
        // A pistachio is added every step and removed only after leaving the right edge, so the
        // list size is set by how long each one takes to cross the screen.
        pistachios.add(new Pistachio());
    }

    @Override
    public void destroyImpl() {
    }

    @Override
    public void renderImpl() {
        BogusCore.egl.setColor(ColorF.WHITE);
        stupid.render(stupidSubimage, 0, 0, 432/8f, 243/8f, 0);
        for (final Pistachio i : pistachios)
            i.render();
        // While the animation is below its last frame, each render shifts the sprite by a small
        // random offset to make it shake. The shaking stops at frame 8.
        faint.render(subimage,
                372 + (subimage < 8 ? Calc.rangedRandom(.5) : 0),
                403 + (subimage < 8 ? Calc.rangedRandom(.5) : 0),
                2.5f, 2.5f, 0);
    }

    /**
     * The base velocity is shared by all pistachios. Each one clones it before adding jitter and
     * scaling, so the shared vector is left as it is.
     */
    final V2D pistachioSpeed = new V2D(14, 0);
    private class Pistachio {
        final static float horizontalOffscreen = 74;
        final private V2D pos, spd;
        final private float scale;
        private float angle = (float)Calc.random((float)Math.PI * 2);

        Pistachio() {
            // The size is .25 plus Calc.random(.75), and its sign is chosen at random. A negative
            // scale mirrors the sprite and reverses its spin, because step adds scale*spd.x/50 to
            // the angle.
            scale = (.25f + (float)Calc.random(.75))*(Float)Calc.choose(new Float[]{1f, -1f});
            // Each pistachio starts off the left edge, further out for bigger ones, at a random
            // height.
            pos = new V2D(-horizontalOffscreen * Math.abs(scale), Calc.random(486));
            // The speed is multiplied by |scale|, so smaller pistachios drift more slowly.
            spd = pistachioSpeed.clone().add(Calc.rangedRandom(1), Calc.rangedRandom(1))
                    .multiply(Math.abs(scale));
        }

        public boolean step() {
            pos.add(spd);
            angle += scale*(float)spd.x()/50;
            // Returns true once the pistachio is fully past the right edge, which marks it for
            // removal.
            if (pos.x() >= 864+horizontalOffscreen)
                return true;
            return false;
        }

        public void render()
        {
            pistachio.render(0, pos.x(), pos.y(), scale, scale, angle);
        }
    }
}
