/*
 * Shows one dialog message at a time as a speech bubble pointing at its speaker. showMessage swaps
 * in a message and plays the speaker's voice. step counts frames, derives showUnit (0 to 1) for
 * the grow-in and shrink-out, plays a close sound once when shrinking starts, and drops the
 * message after lifeFrames. render projects the speaker's world point through the track camera
 * into an 864×486 screen space. It places the bubble toward the mirrored side near the top, then
 * draws the tail, the capsule, the text revealed in proportion to showUnit, and a tilted name tag
 * at the capsule's corner.
 */
package mini.track;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import mini.track.dialog.Message;
import mini.track.graphics.BoiledCapsule;
import mini.track.graphics.BoiledTail;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.HexColorProcessor;

public class TrackDialogDisplay extends EntityBase {
    private Message currentMessage;
    private int displayedForFrames;
    private boolean canPlayMessageCloseSound;
    private float showUnit;

    public TrackDialogDisplay(InstanceList instanceList, int depth) {
        super(instanceList, depth);
        hexColorProcessor.ignoreUnreportedStringModifications = true;
    }

    /**
     * The message must be non-null. The counter resets, so a new message replaces the current one
     * from its first frame.
     */
    public void showMessage(Message message) {
        displayedForFrames = 0;
        currentMessage = message;

        final Clip voice = currentMessage.speaker.voice;
        if (voice != null) voice.play();
    }

    public Message getCurrentMessage() {
        return currentMessage;
    }

    @Override
    public void beginStep() {

    }

    @Override
    public void step() {
        if (currentMessage == null) return;

        displayedForFrames++;

        // The counter is incremented first, so the first value passed is 1, not 0.
        showUnit = computeShowUnit(displayedForFrames, currentMessage.lifeFrames);

        // The flag is armed while the bubble is at full size. The first frame below 1 after that
        // plays the close sound once, with a random final argument between 0.95 and 1.05.
        if (showUnit >= 1f) {
            canPlayMessageCloseSound = true;
        }
        else if (canPlayMessageCloseSound) {
            Audio.play("message close", null, 1.0, null, 0.95 + Math.random() * 0.1);
            canPlayMessageCloseSound = false;
        }

        // At lifeFrames, computeShowUnit has already returned 0, so the bubble is gone when the
        // message is cleared.
        if (displayedForFrames >= currentMessage.lifeFrames) {
            displayedForFrames = 0;
            currentMessage = null;
        }
    }

    @Override
    public void endStep() {

    }

    private final V3F tempVector3 = new V3F();
    private final V3F speakerScreenPosition = new V3F();
    private final V2F bubbleScreenPosition = new V2F();

    @Override
    public void render() {
        if (currentMessage == null) return;

        final V3F speakerWorldPosition = currentMessage.speaker.positionSupplier.get();

        // Maps x and y from -1..1 to 0..864 and 0..486, with y flipped. For example, (0.5, 0.5)
        // becomes (648, 121.5) and (-1, 1) becomes (0, 0).
        speakerScreenPosition.set(Track.track().player.trackCamera.getProjectedNdcScreenVector(speakerWorldPosition.x(), speakerWorldPosition.y(), speakerWorldPosition.z()).p)
                .multiply(432f, -243f, 1f)
                .add(432f, 243f, 0f);

        if (speakerScreenPosition.z() > 1f) return;

        final float messageCapsuleWidth = 256f;

        final String processedText = hexColorProcessor.processString(currentMessage.text);
        final String scaledText = scaleText(processedText, showUnit);
        // The text is first cut down by showUnit and then wrapped to 224 units (capsule width
        // minus 32). The capsule is 12 units taller than the wrapped text.
        final String constrainedText = Track.track().ubuntuMono20Font.getConstrainedText(scaledText,
                                                                                         messageCapsuleWidth - 32f,
                                                                                         hexColorProcessor);
        final float constrainedTextHeight = Track.track().ubuntuMono20Font.getStringHeight(constrainedText);
        final float messageCapsuleHeight = constrainedTextHeight + 12f;
        final String speakerName = currentMessage.speaker.name;
        final float speakerNameWidth = Track.track().ubuntuMono20Font.getStringWidth(speakerName);

        // The target x mirrors the speaker across the 864-wide screen, clamped first, so a speaker
        // at 200 gives 664. The target y sits half a capsule plus 32 units from the edge, plus the
        // cutscene bar height.
        bubbleScreenPosition
                .set(speakerScreenPosition.x(), speakerScreenPosition.y())
                .accelerateTowards(new V2F(432f * 2f - Calc.limit(speakerScreenPosition.x(), 0f, 432f * 2f), // Mirror speaker's x position, clamped to 0-432*2
                                           messageCapsuleHeight / 2f + 32f + Track.track().cutsceneRunner.cutsceneBarScreenHeight),
                                   256f);
        // The left bound, 128 + half the name width + 8, leaves room for the name tag at the
        // capsule's corner. The right bound of 736 keeps the capsule's right edge on screen.
        bubbleScreenPosition.x(Calc.limit(bubbleScreenPosition.x(),
                                                messageCapsuleWidth / 2f + speakerNameWidth / 2f + 8f,
                                                432f * 2f - messageCapsuleWidth / 2f));

        BogusCore.egl.pushAttribs(1104L);
        BogusCore.egl.setCullFaceEnabled(false);
        BogusCore.egl.setBlendMode(BlendMode.REPLACE);
        BogusCore.egl.setColor(ColorF.WHITE);

        // The joint is offset 64 units in y from where the speaker point is moved toward the
        // bubble by their full distance. It serves as the tail's middle point between the speaker
        // and the bubble, and the tail's 16-unit width scales with showUnit.
        V2F jointPosition = speakerScreenPosition.clone().accelerateTowards(bubbleScreenPosition.asV3F(),
                                                                            speakerScreenPosition.distance(bubbleScreenPosition.asV3F()))
                .add(0f, 64f, 0f)
                .asV2F();

        BoiledTail.draw(speakerScreenPosition.asV2F(),
                        jointPosition,
                        bubbleScreenPosition.asV2F(),
                        16f * showUnit,
                        20);

        MatrixStack mvm = BogusCore.egl.modelviewMatrix();

        mvm.push(); {
            mvm.translatef(bubbleScreenPosition.x(), bubbleScreenPosition.y(), 0f);

            BogusCore.egl.disableTexture();
            BoiledCapsule.draw(messageCapsuleWidth, messageCapsuleHeight, 24f, showUnit);

            // Records the capsule's (-1, -1) corner, scaled by the current half size (128 and half
            // the height, times showUnit), in the transformed coordinates including the bubble
            // translation. The name tag is placed at this point after the stack is reset to
            // identity.
            mvm.push(); {
                mvm.scalef(128f * showUnit, messageCapsuleHeight / 2f * showUnit, 1f);
                mvm.translatef(-1f, -1f, 0f);
                mvm.transform(tempVector3.set(0f, 0f, 0f).p);
            }
            mvm.pop();

            BogusCore.egl.setAlphaTestEnabled(true);
            BogusCore.egl.setAlphaTestThreshold(0.4f);

            // The hex processor is set as the font's color producer only for the message text, so
            // color codes in the message apply there but not to the speaker's name. The previous
            // producer is restored afterwards.
            GLFont.ColorProducer pushedColorProducer = Track.track().ubuntuMono20Font.getColorProducer();
            Track.track().ubuntuMono20Font.setColorProducer(hexColorProcessor);
            Track.track().ubuntuMono20Font.render(BogusCore.egl, constrainedText, 0, 0, Compass.CENTER);
            Track.track().ubuntuMono20Font.setColorProducer(pushedColorProducer);

            mvm.identity();

            mvm.translatef(tempVector3.x(), tempVector3.y(), 0f);
            mvm.rotatef(0.1f, 0f, 0f, -1f);

            BogusCore.egl.setColor(currentMessage.speaker.accentColor);
            BoiledCapsule.draw(speakerNameWidth + 3f, 20f, 8f, showUnit);
            Track.track().ubuntuMono20Font.setColor(ColorF.BLACK);
            Track.track().ubuntuMono20Font.render(BogusCore.egl, speakerName, 0, 0, Compass.CENTER);
        }
        mvm.pop();

        BogusCore.egl.popAttribs();
        BogusCore.egl.setColor(ColorF.WHITE);
    }

    private final HexColorProcessor hexColorProcessor = new HexColorProcessor(ColorF.BLACK);

    /**
     * Keeps every (1/unit)-th character, so the length shrinks to about unit × the full length.
     * With unit 0.5, "abcdef" keeps indices 0, 2 and 4, giving "ace". Below 0.001 the result is
     * empty, and above 0.999 the text is unchanged.
     */
    private static String scaleText(String text, float unit) {
        if (unit < 1E-3f) return "";
        if (unit > 1f - 1E-3f) return text;

        StringBuilder stringBuilder = new StringBuilder();
        final float per = 1f / unit;
        for (float index = 0f; index < text.length(); index += per) {
            stringBuilder.append(text.charAt((int) index));
        }
        return stringBuilder.toString();
    }

    /**
     * The ramp lasts min(5, total/3) frames. For total 60, frames 0 to 4 rise by 0.2 each, frames
     * 5 to 54 give 1, and frames 55 to 60 fall from 1 to 0 via (60 - f)/5. Totals under 3 leave a
     * zero-length ramp, so the result is always 0.
     */
    private static float computeShowUnit(int currentFrame, int totalFrames) {
        final int transitionFrames = Math.min(5, totalFrames / 3);

        if (transitionFrames < 1) return 0f;

        if (currentFrame < transitionFrames) return (float) currentFrame / transitionFrames;

        if (currentFrame < totalFrames - transitionFrames) return 1f;

        return (float) (currentFrame - totalFrames) / -transitionFrames;
    }
}
