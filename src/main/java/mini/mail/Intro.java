/*
 * Runs the scene before the mail game. The player holds B until a lightbulb grows to full size,
 * then four instruction lines with mouse icons appear one by one, and the entity destroys itself
 * and starts the game. Progress is driven by the entity's alarms: alarm 0 enables holding, alarm 3
 * reveals each instruction, and alarm 2 hands off to Mail.me.gameStart. A looping clip follows the
 * bulb's growth in position and speed. render draws in a fixed 864 by 486 screen projection and
 * restores the previous GL state afterwards.
 */
package mini.mail;

import static java.awt.event.KeyEvent.VK_B;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;

import world.World;

public class Intro extends Entity {

    /**
     * Two bounces, one per brother sprite frame, read as vertical offsets in render.
     */
    private BounceGroup bounce = new BounceGroup(2, -12d, 4d, 90);
    private boolean canHold = false, completedHold = false;
    private float growth = 0f;
    /**
     * A looping build sound whose position and speed track growth; for example, growth 0.5 plays
     * at 1.5 speed.
     */
    private Clip grow = Audio.getClip("lightbulbBuild");
    private int showMice = 0;
    private final int toGameTimer = 180;
    private boolean previouslyGrowing = false;
    private final Sprite interior = new Sprite("interior", Compass.NORTHWEST),
            brothers = new Sprite("puppyDogBrothers", Compass.SOUTHWEST),
            bogus = new Sprite("bogusWait", Compass.SOUTH),
            bogusIdea = new Sprite("bogusIdea", Compass.SOUTH),
            lightbulb = new Sprite("lightbulb", Compass.SOUTH), shadow = new Sprite("light"), mice = new Sprite("mice");

    public Intro() {
        super(0d, 0d, 5);
        // When addFlag returns true the prompt waits 120 alarm steps; otherwise it is enabled at
        // once.
        if (World.MAIL.store().addFlag("visited")) {
            alarm[0] = 120;
        } else {
            alarmEvent(0);
        }
        updateGrowSound();
        grow.setLooping(true);
        grow.play();
    }

    private void updateGrowSound() {
        grow.setPosition(null, growth);
        grow.setSpeed(null, 1f + growth);
    }

    @Override
    public void step() {
        bounce.step();
        alarmStep();
        // Growth is clamped here because the hold and release steps can push it just past 1 or
        // below 0, for example 0.01 - 0.02 = -0.01.
        growth = Math.max(0.0f, Math.min(1.0f, growth));
        updateGrowSound();
        if (!completedHold) {
            previouslyGrowing = false;
            // Holding B adds 0.01 per step, so a full bulb needs about 100 held steps. Releasing
            // removes 0.02 per step, twice as fast.
            if (canHold && Input.checkKey(VK_B)) {
                previouslyGrowing = true;
                growth += 0.01f;
                if (growth >= 1.0f) {
                    // Completion stops the looping clip, arms alarm 1 (whose event does nothing)
                    // and runs event 3 at once to show the first instruction.
                    completedHold = true;
                    Sound.play("lightbulb");
                    grow.stop();
                    alarm[1] = toGameTimer;
                    alarmEvent(3);
                }
            } else if (growth > 0.0f) {
                growth -= 0.02f;
            }
        }
    }

    @Override
    public void alarmEvent(int i) {
        if (i == 0) {
            Sound.play("holdBrilliant");
            canHold = true;
        } else {
            if (i == 1) {
                // noop
            } else if (i == 2) {
                destroy();
                Mail.me.gameStart();
            } else if (i == 3) {
                // Each call reveals one more instruction and re-arms alarm 3 for 60 steps later.
                // The sound suffix is showMice % 4, so the four reveals play boxing1, boxing2,
                // boxing3 and boxing0. The call after the fourth reveal sets alarm 2 to 150
                // instead.
                if (showMice < 4) {
                    showMice++;
                    Sound.playPitched("boxing" + (showMice % 4));
                    alarm[3] = 60;
                } else {
                    alarm[2] = 150;
                }
            }
        }
    }
    /**
     * Instructions are revealed in this order. Each supplier gives the mouse sprite frame every
     * frame, or null for no icon. In the third entry the int cast applies to sine before % and /,
     * so frames run 0,0,1,1: sine 5 gives 1/2 = 0, and sine 6 gives 2/2 = 1.
     */
    private Mouse[] mices = {
        new Mouse(() -> null, "help bogus get at least 10 of his packages!"),
        new Mouse(() -> 3, "move mouse...inspect package"),
        new Mouse(() -> (int) Mail.me.sine % 4 / 2, "left tap or hold...punch package"),
        new Mouse(() -> 2, "right click...reject package")
    };

    private class Mouse {

        protected final MouseImage image;
        protected final String description;

        public Mouse(MouseImage image, String description) {
            this.image = image;
            this.description = description;
        }

    }

    private interface MouseImage {

        Integer getImage();

    }
    private final ColorF miceColor = new ColorF("#FF0C7D");

    @Override
    public void render() {
        // Saves all attributes and both matrices, then resets attributes while keeping the current
        // viewport. The ortho projection puts the origin at the top left, 864 wide and 486 high,
        // so sprite coordinates are screen pixels; all three are restored at the end.
        BogusCore.egl.pushAttribs(-1);
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.projectionMatrix().push();
        Rectangle r = BogusCore.egl.getViewport();
        BogusCore.egl.resetAttribs(-1);
        BogusCore.egl.setViewport(r);
        BogusCore.egl.modelviewMatrix().identity();
        BogusCore.egl.projectionMatrix().identity();
        BogusCore.egl.projectionMatrix().ortho(0f, 864f, 486f, 0f, -1f, 1f);
        BogusCore.egl.setColor(ColorF.WHITE);
        interior.render(0d, 0d, 0d);
        for (int i = 0; i < 2; i++) {
            // The first argument selects sprite frame i, so both brothers come from one sheet, and
            // each rises with its own bounce.
            brothers.render((double) i, 0d, 486d + bounce.y(i));
        }
        shadow.render(0.0d, 708d, 440d, 0.6f, 0.3f, 0.0f, ColorF.BLACK);
        // While idle, Bogus shows the waiting animation at frame (sine / 30) % 2. While B is held
        // or after completion, bogusIdea frame 0 is used, and after completion frame 1 is drawn on
        // top.
        BogusCore.egl.setColor(ColorF.WHITE);
        (!completedHold && !previouslyGrowing ? bogus : bogusIdea).render(previouslyGrowing ? 0.0f : (completedHold ? 0.0f : (Mail.me.sine / 30f) % 2), 708d, 460d, 4f, 4f, 0f);
        if (completedHold) {
            bogusIdea.render(1d, 708d, 460d, 4f, 4f, 0f);
        }
        // The bulb's scale equals growth, so it is invisible at 0 and full size at 1.
        lightbulb.render(0d, 708d, 200d, growth, growth, 0f);
        for (int i = 0; i < showMice; i++) {
            Mouse m = mices[i];
            Integer image = m.image.getImage();
            MatrixStack mv = BogusCore.egl.modelviewMatrix();
            mv.push();
            // Each instruction line sits 80 pixels below the previous one, starting at 64, and its
            // text is drawn 40 to the right of the icon.
            mv.translated(64d, 64 + (i * 80), 0d);
            if (image != null) {
                mice.render(image, 0d, 0d, 0.5f, 0.5f, 0.0f);
            }
            mv.translated(40d, 0d, 0d);
            mv.scalef(0.8f, 0.8f, 0f);
            Punch.text(m.description, 0.0f, 0.0f, Compass.WEST, miceColor, ColorF.BLACK, 2.0f);
            mv.pop();
        }
        if (canHold) {
            if (growth <= 0.0f) {
                // The prompt shows only while growth is zero. Its scale pulses around 1.25 by a
                // factor of 1 plus or minus 0.006125.
                final float mult = 1.0f + Calc.fastCos(Mail.me.sine % 10f / 10f * 3.1415927f) * 0.006125f;
                BogusCore.egl.modelviewMatrix().push();
                BogusCore.egl.modelviewMatrix().translated(432d, 400d, 0d);
                BogusCore.egl.modelviewMatrix().scalef(mult * 1.25f, mult * 1.25f, 1.0f);
                Punch.text("HOLD B TO BRILLIANT IDEA", 0.0f, 0.0f, Compass.CENTER, ColorF.YELLOW, ColorF.BLACK, 2.0f);
                BogusCore.egl.modelviewMatrix().pop();
            }
        }
        BogusCore.egl.popAttribs();
        BogusCore.egl.projectionMatrix().pop();
        BogusCore.egl.modelviewMatrix().pop();
    }
}
