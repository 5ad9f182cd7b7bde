/*
 * Player-controlled walker. Each game-time step turns the arrow or A/D keys into a horizontal
 * speed that moves toward plus or minus 16, drives the looping footstep clip and the walk
 * animation from that speed, clamps the position between minimum and maximum, and scrolls the
 * camera. Creating it registers a Bogus key, and destroying it stops the footstep clip. A bobbing
 * keyboard hint shows until the first move is recorded under a persistent key.
 */
package mini.loan.entity;

import audio.Audio;
import audio.Clip;

import bogus.userInput.Input;

import fenlanix.deprecated.Sprite;

import java.awt.event.KeyEvent;

import mini.loan.LoanGame;
import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;

public class Bogus extends MinEntity {

    private final Sprite sprite = new Sprite("bogusWalk", Compass.SOUTH);
    private final Sprite keyboard = new Sprite("keyboardIdiot");
    /**
     * Frame order for one walk cycle; frames 1 and 4 repeat so the legs swing back and forth over
     * eight entries.
     */
    private final int[] walk = {0, 1, 2, 1, 3, 4, 5, 4};
    private float imageSingle = 0f;
    private float xscale = 1f;

    private final Property<Integer> minimum = new Property<>(0);
    private final Property<Integer> maximum = new Property<>(864);

    public Bogus(final V2D pos) {
        super(pos);
        // The clip is already set here even though its field is declared lower down, because Java
        // runs all field initializers before the constructor body.
        step.setLooping(true);
        step.setPosition(null, 0);
        step.play();
        LoanGame.instance().addKey(Bogus.class);
    }

    public void destroy() {
        step.stop();
        super.destroy();
    }

    private double hspeed = 0.0;
    private Clip step = Audio.getClip("step");
    private static final String NEVER_STEPPED = "n_s";
    /**
     * Seeded from the game's key store, so the keyboard hint stays hidden for every later Bogus
     * once any of them has moved.
     */
    private boolean stepped = LoanGame.instance().hasKey(NEVER_STEPPED);
    private static final double SPEED = 16.0;
    private final float SCALE = 0.75f;

    public void step() {

        final LoanGame l = LoanGame.instance(LoanGame.class);
        if (l.isGameTimeEnabled()) {

            double goal = 0.0;
            if (Input.checkKey(KeyEvent.VK_LEFT) || Input.checkKey(KeyEvent.VK_A)) {
                goal = -1.0;
            }
            else if (Input.checkKey(KeyEvent.VK_RIGHT) || Input.checkKey(KeyEvent.VK_D)) {
                goal = 1.0;
            }

            if (!stepped && goal != 0) {
                stepped = true;
                LoanGame.instance().addKey(NEVER_STEPPED);
            }

            // Eases the speed toward the target in steps of 3, so reaching full speed 16 from rest
            // takes about six steps.
            hspeed = Calc.approachLin(hspeed, goal * SPEED, 3.0);
            final double abs = Math.abs(hspeed);
            step.setSpeed(null, abs / SPEED);
            step.setPosition(null, abs / SPEED);
            // Advances abs/16 frames per step and wraps at 8. At full speed that is one frame per
            // step; at speed 8 it is half a frame.
            imageSingle = (imageSingle + (float)abs / (float)SPEED) % walk.length;

            // At zero speed the facing keeps its last direction and the animation resets to the
            // standing frame.
            if (hspeed < 0)
                xscale = -1f;
            else if (hspeed > 0)
                xscale = 1f;
            else
                imageSingle = 0;

            // With the default bounds of 0 and 864, the camera formula below gives max(0, min(0, x
            // - 432)), so the camera stays at 0.
            pos.x(Math.min(maximum.get(), Math.max(minimum.get(), pos.x() + hspeed)));

            // Keep the camera centred on Bogus, clamped to the level bounds
            l.camera.pos.x(Math.max(0, Math.min(maximum.get() - 864, pos.x() - 432.0)));
        }
    }

    public void render() {
        sprite.render(walk[(int)imageSingle], pos.x(), pos.y(), SCALE * xscale, SCALE, 0);
        // The hint floats 200 above Bogus and bobs 4 pixels; one full bob takes 60 counts of
        // sixtystage.
        if (!stepped) keyboard.render(0, pos.x(), pos.y() - 200.0 + (4.0f * Calc.fastSin(LoanGame.instance().sixtystage * (float)Math.PI / 30f)), 1f,1f, 0f);
    }

}
