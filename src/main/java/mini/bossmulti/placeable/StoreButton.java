/*
 * A button for the store whose box size follows its text unless a manual width is set, drawn as a
 * shadow layer with a coloured face and label on top. The text size is cached and measured again
 * whenever the text or font property changes, so the bounds and drawing read the cache instead of
 * measuring each frame. Mouse callbacks set a multiplier that shrinks the offset between the two
 * layers on hover and press. The editor bounds are the unscaled size times a separate scale for
 * each axis.
 */
package mini.bossmulti.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.py.LinkedPythonInvoker;
import fenlanix.entity.py.PythonScriptPlaceable;

import mini.bossmulti.AABBMouseListener;
import mini.bossmulti.Multiboss;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyListener;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class StoreButton extends AABBMouseListener.PlaceableButton.ScriptableButton<Multiboss.Font> implements PropertyListener<Object>, Scaleable2D {

    public final Property<ColorF> buttonColor = new Property<>(ColorF.WHITE);
    public final Property<ColorF> textColor = new Property<>(ColorF.BLACK);
    public final Property<Float> dropShadow = new Property<>(4F);
    public final Property<Float> padding = new Property<>(2F);
    public final Property<Compass> orientation = new Property<>(Compass.CENTER);
    public final Property<Float> width = new Property<>(32F);
    public final Property<Boolean> manualWidth = new Property<>(false);
    public final Property<Float> disabledAlpha = new Property<>(0.5f);

    /**
     * Cached size of the current text in the current font; transient, so Java serialization skips
     * them, and they are rebuilt from text and font.
     */
    private transient float textWidth, textHeight;

    public StoreButton(InstanceList list, V2D pos, int depth, Multiboss.Font font) {
        super(list, pos, depth, Multiboss.Font.class, font);
        // Listening to both properties keeps the cached text size current; without this the bounds
        // and box would stay at the old size after a text or font change.
        this.font.addListener(this);
        this.text.addListener(this);
        updateTextDimension();
    }

    private void updateTextDimension() {
        GLFont f = font.get().get();
        String t = text.get();
        textWidth = f.getStringWidth(t);
        textHeight = f.getStringHeight(t);
    }

    /**
     * With manualWidth off the width is text width plus padding on both sides, for example 40 + 2
     * * 2 = 44. With it on, width is used as given and padding is ignored horizontally.
     */
    private float getUnscaledWidth() {
        if (manualWidth.get())
            return width.get();
        return textWidth + padding.get() * 2;
    }

    /**
     * Height always comes from the text, even when manualWidth is set.
     */
    private float getUnscaledHeight() {
        return textHeight + padding.get() * 2;
    }

    @Override
    public void step() {
    }

    /**
     * Shadow offset multiplier: 1 at rest, 0.9 while hovered, 0.2 while pressed; a smaller value
     * moves the face closer to the shadow, so the button looks pushed in.
     */
    private float dsMult = 1f;

    @Override
    public void onMouseEnter() {
        dsMult = 0.9f;
        super.onMouseEnter();
    }

    @Override
    public void onMousePress() {
        dsMult = 0.2f;
        super.onMousePress();
    }

    @Override
    public void onMouseLeave() {
        dsMult = 1f;
        super.onMouseLeave();
    }

    @Override
    public void onMouseRelease() {
        // Release returns to the hovered value, not the resting one; only leaving the button
        // restores 1.
        dsMult = 0.9f;
        super.onMouseRelease();
    }

    /**
     * Stretches nwSquare to the unscaled button size within the caller's transform; the push/pop
     * keeps that stretch from reaching the text drawn afterwards.
     */
    private void renderButton() {
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().scalef(
                getUnscaledWidth(), getUnscaledHeight(), 1f);
        BogusCore.egl.nwSquare.render();
        BogusCore.egl.modelviewMatrix().pop();
    }

    @Output
    private final SingleLink<StoreButton, PythonScriptPlaceable> scripts
            = new SingleLink<>(this, PythonScriptPlaceable.class, LinkConstraints.noSelfReferences);

    @Override
    public Link<? extends LinkedPythonInvoker, ? extends PythonScriptPlaceable> getScripts() {
        return scripts;
    }

    @Override
    public double getMinX() {
        return state.pos.p[0];
    }

    @Override
    public double getMaxX() {
        return state.pos.p[0] + (getUnscaledWidth() * xscale);
    }

    @Override
    public double getMinY() {
        return state.pos.p[1];
    }

    @Override
    public double getMaxY() {
        return state.pos.p[1] + (getUnscaledHeight() * yscale);
    }

    @Override
    public void valueChanged(PropertyImmutable<? extends Object> property, Object oldValue, Object newValue) {
        if (property == text || property == font) {
            updateTextDimension();
        }
    }

    public float xscale = 1f, yscale = 1f;

    @Override
    public void setScale(float newXScale, float newYScale, boolean tentative) {
        xscale = newXScale;
        yscale = newYScale;
    }

    @Override
    public float getXScale() {
        return xscale;
    }

    @Override
    public float getYScale() {
        return yscale;
    }

    @Override
    public void renderLerped(EntityStatePosD<V2D> lerped) {
        // Disabled buttons fade the shadow, face and text by the same alpha factor.
        float a = isEnabled() ? 1f : disabledAlpha.get();

        Tex t = TextureLib.tex("store button");
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().translated(lerped.pos.p[0], lerped.pos.p[1], 0d);
        BogusCore.egl.modelviewMatrix().scalef(xscale, yscale, 1f);

        // Drop shadow / outer outline
        BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(a));
        BogusCore.egl.enableTexture2D(t, 1);

        // The first pass draws texture subimage 1 without the offset; it becomes the shadow or
        // outline around the face.
        renderButton();

        // For example dropShadow 4 while pressed gives 4 * 0.2 = 0.8, so the face moves only 0.8
        // units toward negative x and y.
        float ds = dropShadow.get() * dsMult;
        BogusCore.egl.modelviewMatrix().translatef(-ds, -ds, 0f);

        BogusCore.egl.setColor(buttonColor.get().deriveAlpha(a));
        BogusCore.egl.enableTexture2D(t, 0);

        renderButton();

        GLFont f = font.get().get();

        f.setColor(textColor.get().deriveAlpha(a));
        Compass c = orientation.get();
        // The label is placed at the compass dx and dy times the button size, cut to int, inside
        // the offset frame, so it moves with the face.
        f.render(BogusCore.egl, text.get(),
                (int) (c.dx * getUnscaledWidth()),
                (int) (c.dy * getUnscaledHeight()),
                c);

        BogusCore.egl.modelviewMatrix().pop();
    }

}
