/*
 * A decorative cloud sprite that bobs and flutters on a looping progress value and flashes white
 * when a lightning strike raises its intensity. An alarm started in start calls strike, which sets
 * the intensity, plays a thunder clip and schedules itself again. step moves progress forward
 * faster while intensity is high and lowers the intensity every tick. Rendering reads an
 * interpolated State holding progress, intensity and scale.
 */
package mini.bossmulti.placeable;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosF;
import fenlanix.entity.FenlanixEntityPosF;
import fenlanix.entity.alarm.Restartable;

import mini.bossmulti.Multiboss;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.editor2d.AsButton;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

/**
 * Fluffy billowy cloud with the extra detail of lightning.
 */
public class Thundercloud extends FenlanixEntityPosF<V2F, Thundercloud.State> implements Placeable2D, Scaleable2D, Startable2D {

    public final Property<ColorF> color = new Property<>(makeThundercloudColor());
    public final Property<Float> maxIntensity = new Property<>(0.5f);
    /**
     * The setter clamps to 0..2, one for each texture subimage and entry in
     * SUBIMAGE_ASPECT_RATIOS; the first value is chosen at random among them.
     */
    public final Property<Byte> subimage = new Property<>((p, o, n) -> (byte) Calc.limit(n, 0, 2), (byte) random.nextInt(3));

    public Thundercloud(InstanceList list, V2D pos) {
        super(list, 3500, new State(pos.asV2F()));
    }

    /**
     * Each cloud gets its own speed, 0.0035 to 0.011 per tick, and progScalar reverses the
     * animation for about half of them, so clouds drift out of step.
     */
    private final float deltaProg = 0.0035f + random.nextFloat() * 0.0075f;
    private final float progScalar = random.nextFloat() > 0.5 ? 1 : -1;

    @Override
    public void renderLerped(Thundercloud.State lerped) {
        // The colour is saved here and restored at the end, because setColor changes state that
        // later drawing also uses.
        ColorF pushedColor = BogusCore.egl.getColor();
        MatrixStack mvm = BogusCore.egl.modelviewMatrix();
        float prog = lerped.prog * progScalar;

        mvm.push();

        mvm.translatef(lerped.pos.x(), lerped.pos.y()
                // Modulate the cloud up and down slightly
                + Calc.fastSin(prog * (float) Math.PI * 2f - 2f) * 3f, 0f);
        byte subimage = this.subimage.get();
        float aspectRatio = SUBIMAGE_ASPECT_RATIOS[subimage];
        // The flutter terms are rounded to whole steps, so width changes in jumps of 0.45 and
        // height in jumps of 0.2; for example a cosine of 0.5 gives round(3) * 0.45 = 1.35. The
        // vertical term uses lerped.prog directly and so ignores progScalar.
        mvm.scalef(aspectRatio * lerped.scale
                // Flutter horizontally
                + Math.round(Calc.fastCos(prog * (float) Math.PI * 2f + 1f) * 6f) * 0.45f,
                // Flutter vertically
                lerped.scale + Math.round(Calc.fastSin(-lerped.prog * (float) Math.PI * 2f + 1.23f) * 7.3) * 0.2f, 1f);

        BogusCore.egl.setColor(color.get());
        BogusCore.egl.enableTexture2D(TextureLib.tex("thundercloud"), subimage);
        BogusCore.egl.unitSquare.render();

        // The flash draws the same square again with additive blending, with alpha equal to
        // intensity times the global blink, then restores the blend mode.
        if (lerped.intensity > 0f) {
            BlendMode pushed = BogusCore.egl.getBlendMode();
            BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(lerped.intensity * Multiboss.instance().blink));
            BogusCore.egl.setBlendMode(BlendMode.ADD);
            BogusCore.egl.unitSquare.render();
            BogusCore.egl.setBlendMode(pushed);
        }

        mvm.pop();

        BogusCore.egl.setColor(pushedColor);
    }

    /**
     * Static, so all clouds share one clip rotation 0, 1, 2, and the first strike plays clip 1.
     */
    private static byte clipIndex = 0;

    public void strike(Restartable alarm) {
        clipIndex = (byte) ((clipIndex + 1) % 3);
        // Intensity falls between 0.25 and 1 times maxIntensity, and it also sets the clip's
        // volume.
        state.intensity = (0.25f + random.nextFloat() * 0.75f) * maxIntensity.get();
        Audio.play("thunder" + clipIndex, null, (double) state.intensity, null, 0.95d + random.nextFloat() * 0.1f);
        alarm.restart(computeStrikeTicks());
    }

    @Override
    public void step() {
        // Progress through the current animation tick
        state.prog += deltaProg * (1f + state.intensity);

        if (state.prog >= 1f) {
            // Snap back to start; does not interpolate during this step
            prev.prog = 0f;
            state.prog -= 1f;
        }

        // Intensity drops by 20% each tick; 0.5 falls to about 0.054 after ten ticks.
        state.intensity *= 0.8f;
    }

    @Override
    public void start() {
        alarm(this::strike).start(computeStrikeTicks());
    }

    private int computeStrikeTicks() {
        // A higher maxIntensity shortens the gap between strikes, with a floor of 45 on the random
        // range: 0.5 gives 100..299 ticks, 1 gives 100..144.
        int bounds = Math.max(45, (int) (400f * (1f - maxIntensity.get())));
        return 100 + random.nextInt(bounds);
    }

    /**
     * Width factors relative to height for the three subimages; the x scale is multiplied by them.
     */
    private static final float[] SUBIMAGE_ASPECT_RATIOS = {1.9189473f, 2.380531f, 2.842185f};

    @AsButton
    public void randomizeColor() {
        color.set(makeThundercloudColor());
    }

    @Override
    public void setScale(float newXScale, float newYScale, boolean tentative) {
        float newScale = (newXScale + newYScale) / 2f;
        // One scale serves both axes, so the two are averaged; prev is set too, so the change does
        // not animate through interpolation.
        prev.scale = newScale;
        state.scale = newScale;
    }

    @Override
    public float getXScale() {
        return state.scale;
    }

    @Override
    public float getYScale() {
        return state.scale;
    }

    @Override
    public float getInterp() {
        return Multiboss.interp;
    }

    static class State extends EntityStatePosF<V2F> {

        public State(V2F pos) {
            super(pos);
        }

        public float prog, intensity;
        public float scale = 48f;
    }

    private static ColorF makeThundercloudColor() {
        // Each channel is the shared baseline plus up to 0.05, so the colour is a light grey
        // between 0.75 and 0.95 with a slight tint.
        float baseline = 0.75f + random.nextFloat() * 0.15f;
        float r = makeThundercloudColorComponent(baseline);
        float g = makeThundercloudColorComponent(baseline);
        float b = makeThundercloudColorComponent(baseline);
        return new ColorF(r, g, b, 1f);
    }

    private static float makeThundercloudColorComponent(float baseline) {
        return baseline + random.nextFloat() * 0.05f;
    }

}
