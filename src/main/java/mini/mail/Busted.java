/*
 * Plays an arrest cutscene. The constructor stops music and box sounds, and step advances a
 * timer-driven script: the car drives in, the cop steps out and bounces, the megaphone appears,
 * and "busted" plays. render draws the scene twice per frame, first as an offset shadow and then
 * normally. Once busted is set, render blacks out the screen and uses the stencil buffer so only
 * the spotlight over Bogus stays visible. When the script ends the player is sentenced, and a
 * thrown ChangeMinigameException switches the minigame to jail.
 */
package mini.mail;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.ChangeMinigameException;

import graphics.Shape;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import loc.jail.Jail;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

import world.World;

public class Busted implements Displayable {

    private int timer = -1;
    private final Sprite box = new Sprite("boxEmoji", Compass.CENTER),
            glove = new Sprite("boxingGloveEmoji", Compass.SOUTHWEST), cop = new Sprite("police", Compass.SOUTH),
            car = new Sprite("policeCar", Compass.SOUTH), bogus = new Sprite("bogusEmoji", Compass.SOUTH),
            flag = new Sprite("usaFlag", Compass.CENTER), light = new Sprite("light"),
            megaphone = new Sprite("megaphone"), spotlight = new Sprite("spotlight");
    /**
     * One bounce with jump speed -12, gravity 4 and timer 60. It is stepped only once the cop is
     * out, and it is read as the cop's vertical offset.
     */
    private BounceGroup bounce = new BounceGroup(1, -12d, 4d, 60);
    private float in = 0.0f;
    /**
     * Holds the 21 background box positions that form the pyramid.
     */
    private final V2D[] boxes = getBoxes();

    public static V2D[] getBoxes() {
        // Row i holds bottomRow - i boxes spaced 120 apart, shifted right 60 and up 120 per row.
        // With 6 rows, 6+5+4+3+2+1 gives 21 slots, which is the size factorial(6) returns.
        final int bottomRow = 6;
        V2D[] boxes = new V2D[factorial(bottomRow)];
        for (int k = 0, i = 0; i < bottomRow; i++) {
            for (int width = bottomRow - i, j = 0; j < width; j++, k++) {
                boxes[k] = new V2D(60 * i + j * 120, i * -120);
            }
        }
        return boxes;
    }
    private V2D carPos = new V2D(0d, 450d);
    private V2D copPos = new V2D(-1000d, -1000d);
    private V2D bogusPos = new V2D(550d, 450d);
    private int showMegaphone = 0;
    private boolean busted = false;

    public Busted() {
        Audio.stopMusic(5);
        Audio.stop("bogusBoxOpen");
        Audio.stop("medalBoxOpen");
        Audio.stop("juice");
        Sound.play("lost");
    }

    /**
     * Returns 1 + 2 + ... + input, so 6 gives 21, matching the pyramid slot count; an input of
     * zero or less gives 0.
     */
    private static int factorial(int input) {
        int output = 0;
        for (int i = 1; i <= input; i++) {
            output += i;
        }
        return output;
    }

    @Override
    public void step() {
        // The fade-in value reaches 1 after four steps. The timer starts on the fourth step, when
        // in first exceeds 0.8, and its first value is 0 because it starts at -1.
        if (in < 1.0f) {
            in += 0.25f;
        }
        if (in > 0.8d) {
            timer++;
            // During timer 0 to 29 the car moves 10 per step, so it stops 300 to the right of its
            // start, at x 300.
            if (timer < 30) {
                carPos.add(10.0d, 0.0d);
            }
            // Script cues are keyed to exact timer values, and each fires once because the timer
            // only increases.
            if (timer == 100) {
                Sound.play("carOpen");
            } else if (timer == 115) {
                // The cop, parked off screen at -1000, appears at the car's final position.
                copPos.set(carPos.x(), carPos.y());
            } else if (timer == 125) {
                Sound.play("carClose");
            } else if (timer == 155) {
                Sound.play("revealMegaphone");
                showMegaphone = 1;
            } else if (timer == 185) {
                Sound.play("pigspreche");
                showMegaphone = 2;
            } else if (timer == 245) {
                busted = true;
                Sound.play("busted");
            } else if (timer == 365) {
                // Leaving by exception at timer 365 means nothing after this line runs for this
                // step.
                Jail.sentence(30);
                throw new ChangeMinigameException(World.JAIL);
            }
        }
        if (timer >= 115) {
            bounce.step();
        }
    }

    @Override
    public void render() {
        MatrixStack mv = BogusCore.egl.modelviewMatrix();
        BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
        // In busted mode a full 864 by 486 black rectangle is drawn first. The alpha test at 0.025
        // then lets only the spotlight's visible texels write the stencil.
        if (busted) {
            BogusCore.egl.setColor(ColorF.BLACK);
            Shape.drawRectangle(0.0f, 0.0f, 864.0f, 486.0f);
            BogusCore.egl.setAlphaTestEnabled(true);
            BogusCore.egl.setAlphaTestThreshold(0.025f);
            BogusCore.egl.clearStencil(0);
            // Mark the spotlight area with 1 in the stencil buffer (GL_ALWAYS; GL_KEEP, GL_KEEP, GL_REPLACE)
            BogusCore.egl.setStencilTestEnabled(true);
            BogusCore.egl.setStencilFunc(519, 1, 255);
            BogusCore.egl.setStencilOp(7680, 7680, 7681);

            spotlight.render(0.0d, bogusPos.x(), bogusPos.y() - 40.0d, 1.0f, 1.0f, 0.0f, ColorF.WHITE);
            // From here on draw only inside the spotlight (GL_EQUAL; GL_KEEP for all)
            BogusCore.egl.setStencilFunc(514, 1, 255);
            BogusCore.egl.setStencilOp(7680, 7680, 7680);
            BogusCore.egl.setAlphaTestEnabled(false);
        }
        // Everything fades in, using the in value as alpha.
        BogusCore.egl.setColor(new ColorF(ColorF.WHITE, in));
        flag.render(Mail.me.sine * 0.1333333333f, 432d, 243d, 8f, 8f, 0.0f);
        // The loop draws the scene twice. Pass 0 is shifted by 6 in SHADOW blend mode as a drop
        // shadow, and pass 1 is drawn unshifted after that translation is undone.
        float offset = 6.0f;
        mv.translated(offset, offset, 0.0d);
        BogusCore.egl.setBlendMode(BlendMode.SHADOW);
        for (int i = 0; i < 2; i++) {
            mv.push();
            mv.translated(600d, 400d, 0.0d);
            mv.scalef(0.5f, 0.5f, 1.0f);
            for (V2D v : boxes) {
                box.render(0.0d, v.x(), v.y());
            }
            mv.pop();
            // The negative x scale mirrors the car sprite.
            car.render(0d, carPos.x(), carPos.y(), -1f, 1f, 0f);

            mv.push();
            // The cop's height follows the bounce every frame, but the bounce is not stepped
            // before timer 115.
            mv.translated(copPos.x(), copPos.y() + bounce.y(0), 0d);
            cop.render(0.0d, 0.0d, 0.0d, 0.425f, 0.425f, 0.0f);
            // Megaphone state 1 draws it at (64, -40) with a last argument of -1; state 2 draws it
            // at (33, -20) with 0.
            if (showMegaphone > 0) {
                megaphone.render(0.0d, showMegaphone == 1 ? 64d : 33d, showMegaphone == 1 ? -40d : -20d, 1.0f, 1.0f, showMegaphone == 1 ? -1 : 0);
            }
            mv.pop();
            mv.push();
            mv.translated(bogusPos.x(), bogusPos.y(), 0d);
            float s = 0.4f;
            // Both gloves bob on the same sine phase but in opposite directions, one with
            // amplitude 2 and the other with amplitude 3.
            glove.render(0.0d, 42f + 2 * Calc.fastSin((Mail.me.sine / 30f * 3.1415927f)), -10f + 2f * Calc.fastSin(Mail.me.sine / 30f * 3.1415927f), s, s, 0.5f);
            bogus.render(0.0d, 0.0d, 0.0d);
            glove.render(0.0d, 36f - 3 * Calc.fastSin((Mail.me.sine / 30f * 3.1415927f)), -6f - 3f * Calc.fastSin(Mail.me.sine / 30f * 3.1415927f), s, s, 0.5f);
            mv.pop();
            if (i == 0) {
                mv.translated(-offset, -offset, 0.0d);
                BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
            } else {
                BogusCore.egl.setBlendMode(BlendMode.ADD);
                // The additive siren light flips every 6 timer ticks: timer 0 to 5 is blue at car
                // x + 10, and 6 to 11 is red at car x + 5.
                boolean o = timer % 12 < 6;
                light.render(0.0d, carPos.x() + (o ? 10 : 5), carPos.y() - 120, 4.0f, 4f, 0f, new ColorF(o ? ColorF.BLUE : ColorF.RED, 0.5f));
            }
        }
        if (busted) {
            // The stencil test is switched off first so the BUSTED text can be drawn outside the
            // spotlight too.
            BogusCore.egl.setStencilTestEnabled(false);
            Mail.me.bebas.setOffsetProducer(null);
            Mail.me.bebas.setColor(ColorF.WHITE);
            mv.push();
            mv.translated(bogusPos.x(), 200d, 0d);
            mv.scalef(2f, 2f, 1f);
            Mail.me.bebas.render(BogusCore.egl, "BUSTED", 0f, 0f, Compass.CENTER);
            mv.pop();
        }

    }

}
