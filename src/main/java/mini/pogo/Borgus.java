/*
 * A speaking statue tagged 2 that Bogus can destroy by landing on it. Alarms drive the show: alarm
 * 0 fires after 120 steps and starts it, alarm 1 starts the next of three lines and sets alarm 2
 * for 500 steps later, and alarm 2 silences it and sets alarm 1 again. Step advances the armature
 * animation and posts the current line as dialog. Kill melts the model, forces the flame phase and
 * removes the tag. Render draws the model into the stencil, then again with lighting where the
 * stencil is set, then adds overlays.
 */
package mini.pogo;

import static bogus.core.BogusCore.egl;

import audio.Audio;
import audio.Clip;

import fenlanix.deprecated.Sound;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.opengl.BlendMode;
import owg.util.opengl.Bone;
import owg.util.opengl.ColorF;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Borgus extends Statue {

    private static final String[] lines = {
        "Oh dearest Bogus: How could you?! How could you?!\n"
            + "How could you destroy my most favorite statue?!\n\n-Borgus",
        "Attention most insidious of brothers: What is the matter with you?\n"
            + "Could you not contain yourself around my precious statues?! How shameful!\n\n-Borgus",
        "Note to self: Bogus is mean :-[\n\n-Borgus\n"
    };
    
    /**
     * Each pair holds a first frame and a length, read as a + (imageSingle % b): SPEAK is frames
     * 0–69 and INTRO frames 70–109.
     */
    private static final Pair<Integer, Integer> SPEAK = new Pair(0, 70);
    private static final Pair<Integer, Integer> INTRO = new Pair(70, 40);
    private Pair<Integer, Integer> myAnim = INTRO;
    /**
     * The first render after starting only sets this, so the model is drawn from the following
     * render on.
     */
    private boolean visible = false;
    private boolean started = false;
    private boolean melt = false;
    private final Clip speak = Audio.getClip("speak");
    /**
     * -1 means no line is shown; goalLine is the next line index and cycles 0, 1, 2.
     */
    private int currentLine = -1;
    private int goalLine = 0;
    private boolean slow = false;
    
    public Borgus(double x, double y) {
        super(96, 486, 3);
        setDepth(-100000);
        mask = Pogo.BORGUSMASK;
        setTag(2);
        alarm[0] = 120;
    }

    @Override
    public void alarmEvent(int goal) {
        if (goal == 0) { // lets get started
            started = true;
            alarm[1] = 10;
        }

        if (goal == 1) { // start speaking
            slow = false;
            // Each line gets a pitch offset by a random amount from Calc.random(0.4).
            speak.setSpeed(null, 0.8 + Calc.random(0.4));
            speak.play();
            currentLine = goalLine;
            goalLine = (goalLine + 1) % 3;
            alarm[2] = 500;
        }

        if (goal == 2) { // stop speaking
            slow = true;
            currentLine = -1;
            speak.stop();
            // The next line starts 35 plus a random amount from Calc.random(30) steps later.
            alarm[1] = 35 + (int) Calc.random(30);
        }
    }

    public void melt() {
        Sound.playPitched("melt", 0.01);
        // Zeroes rotation on every bone and sets position data on bones that have it, so the pose
        // collapses.
        for (Bone b : Pogo.me.BORGUS_ARMATURE.bones) {
            if (b.hasPosData()) {
                b.setPositionData(0, 0, 0, -1);
            }
            b.setRotationData(0, 0, 0, 0);
        }
        melt = true;
        currentLine = -1;
        Pogo.me.specialBounce = true;
        speak.stop();
    }

    @Override
    public boolean kill(Bogus b) {
        // Only counts when Bogus is above y + 2. melt and tag -1 keep it from happening twice.
        // Returning true makes Bogus bounce.
        if (!melt && b.y < y + 2) {
            PogoSpawner.win.award();
            Graveyard.incrementMassGrave(Killable.BORGUS);
            melt();
            Audio.musicFrequency = 1.5f;
            Audio.musicVolume = 0.5f;
            Pogo.me.forceFlamePhase();
            setTag(-1);
            return true;
        }
        return false;
    }

    @Override
    public void step() {
        
        // update sound
        if (alarm[0] >= 0) {
            // During the startup countdown the bounce clip position falls from 1 (alarm 120 clamps
            // 1.5) to 0.5 at alarm 0.
            Audio.getClip("bounce").setPosition(null, Math.min(1, 0.5 + alarm[0]/120.0));
        }
        
        // Alarms freeze after melting, so no more lines start or stop.
        if (!melt) {
            alarmStep();
        }

        if (started) {
            int img = 0;
            float rate = 0.3f;

            if (!melt) {
                // Advances 0.3 frames per step, or a net 0.1 while slow. INTRO switches to SPEAK
                // once the counter reaches 40. For example, 12.6 in INTRO shows frame 82, and 75.3
                // in SPEAK shows frame 5.
                imageSingle += 0.3;
                if (myAnim == INTRO && imageSingle >= (float) myAnim.b) {
                    myAnim = SPEAK;
                    imageSingle = 0;
                }
                rate = 0.5f;
                if (slow) {
                    imageSingle -= 0.2;
                    rate-= 0.2f;
                }

                img = (int) (imageSingle % myAnim.b) + myAnim.a;

            }
            // After melting, img stays 0 with rate 0.3.
            Pogo.me.BORGUS_ARMATURE.computeFrame(img, rate, false);
            Pogo.me.BORGUS_MODEL.updateToArmature();
            Pogo.me.HELMET_MODEL.updateToArmature();
        }

        // Re-posted every step for as long as a line is active.
        if (currentLine != -1) {
            Pogo.me.dialog(lines[currentLine]);
        }
    }

    @Override
    public void render() {
        if (started) {
            if (visible) {

                // draw the model once to mark the stencil, then again lit where the stencil is set
                egl.clearStencil(0);
                egl.setStencilTestEnabled(true);
                egl.setStencilFunc(519, 1, 0xFF); // GL_ALWAYS
                egl.setStencilOp(7680, 7680, 7681); // GL_KEEP, GL_KEEP, GL_REPLACE
                egl.setDepthTestEnabled(true);

                // A direction, so w = 0 keeps translation out; transformed by the view before the
                // model transform is pushed, then normalized for the shader.
                float[] lit = {-100, -100, -100, 0};
                egl.modelviewMatrix().transform(lit);
                Calc.normalize(lit);

                // Pushed and popped around both passes so the model placement does not leak into
                // later drawing.
                egl.modelviewMatrix().push();
                egl.modelviewMatrix().translated(110, 550, 0);
                egl.modelviewMatrix().scalef(-40, 40, 1);
                egl.modelviewMatrix().rotatef(1.59f, 1, 0, 0);

                Pogo.me.BORGUS_MODEL.render();
                Pogo.me.HELMET_MODEL.render();

                egl.setStencilFunc(514, 1, 0xFF); // GL_EQUAL
                egl.setStencilOp(7680, 7680, 7680); // GL_KEEP

                egl.useProgram(Pogo.me.badLighting);
                Pogo.me.badLighting.enableUniform3fv("sun", lit, 0);
                Pogo.me.badLighting.enableUniform1f("shiny", 0.6f);

                Pogo.me.BORGUS_MODEL.render();
                Pogo.me.HELMET_MODEL.render();

                egl.modelviewMatrix().pop();

                // Depth test is turned off again before the additive and multiplied overlays, and
                // blending is restored to normal afterwards.
                egl.setDepthTestEnabled(false);
                egl.setBlendMode(BlendMode.ADD);
                Pogo.me.OVERLAY.render(0, -1, 481, 0.75f, 0.75f, 0, new ColorF(ColorF.WHITE, 0.3f));
                egl.setBlendMode(BlendMode.MULTIPLY);
                Pogo.me.OVERLAY.render(0, 0, 480, 0.7f, 0.7f, 0, new ColorF(ColorF.WHITE, 0.9f));
                egl.setBlendMode(BlendMode.NORMAL_PRE);

                egl.useDefaultProgram();
                egl.setStencilTestEnabled(false);
                
            } else {
                visible = true;
            }
        }
    }

}
