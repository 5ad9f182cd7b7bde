/*
 * Wraps another GLFont and multiplies its horizontal measurements by scale.x and its vertical ones
 * by scale.y. Drawing pushes a modelview translation and scale, draws the wrapped font at 0,0,
 * then pops. The public scale field is read on every call, so changing it takes effect at once.
 */
package fenlanix;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2F;
import owg.util.opengl.EGL;
import owg.util.opengl.GLFont;

public class ScaledGLFont implements GLFont {
    public final GLFont font;
    public V2F scale;

    public ScaledGLFont(GLFont font, V2F scale) {
        // Checked only when assertions are enabled.
        assert font != null;
        this.font = font;
        this.scale = scale;
    }

    public ScaledGLFont(GLFont font) {
        this(font, new V2F(1, 1));
    }

    @Override
    public float getLineWidth(CharSequence string) {
        return font.getLineWidth(string) * scale.x();
    }

    @Override
    public float getLineHeight() {
        return font.getLineHeight() * scale.y();
    }

    @Override
    public float getUnseparatedLineHeight() {
        return font.getUnseparatedLineHeight() * scale.y();
    }

    @Override
    public void setColorProducer(ColorProducer color) {
        font.setColorProducer(color);
    }

    @Override
    public ColorProducer getColorProducer() {
        return font.getColorProducer();
    }

    @Override
    public void setOffsetProducer(OffsetProducer offset) {
        font.setOffsetProducer(offset);
    }

    @Override
    public void renderConstrained(EGL<?> egl, String string, float x, float y, Compass orientation, float sizeLimit) {
        // A zero x scale draws nothing, which also keeps the size limit below from being divided
        // by zero.
        if(scale.x() == 0) return;

        // Converts the limit into the wrapped font's unscaled units: a limit of 200 at scale 2
        // becomes 100.
        sizeLimit /= scale.x();

        egl.modelviewMatrix().push();

        // Translating before scaling keeps x and y in outer units while the wrapped font's
        // coordinates are scaled.
        egl.modelviewMatrix().translatef(x, y, 0);
        egl.modelviewMatrix().scalef(scale.x(), scale.y(), 1);
        font.renderConstrained(egl, string, 0, 0, orientation, sizeLimit);

        egl.modelviewMatrix().pop();
    }

    @Override
    public void renderTruncated(EGL<?> egl, String string, float x, float y, Compass orientation, float sizeLimit) {
        if(scale.x() == 0) return;

        sizeLimit /= scale.x();

        egl.modelviewMatrix().push();

        egl.modelviewMatrix().translatef(x, y, 0);
        egl.modelviewMatrix().scalef(scale.x(), scale.y(), 1);
        font.renderTruncated(egl, string, 0, 0, orientation, sizeLimit);

        egl.modelviewMatrix().pop();
    }

    @Override
    public void render(EGL<?> egl, String string, float x, float y, Compass orientation) {
        egl.modelviewMatrix().push();

        egl.modelviewMatrix().translatef(x, y, 0);
        egl.modelviewMatrix().scalef(scale.x(), scale.y(), 1);
        font.render(egl, string, 0, 0, orientation);

        egl.modelviewMatrix().pop();
    }

    @Override
    public void render(EGL<?> egl, CharSequence[] text, float x, float y, Compass orientation) {
        egl.modelviewMatrix().push();

        egl.modelviewMatrix().translatef(x, y, 0);
        egl.modelviewMatrix().scalef(scale.x(), scale.y(), 1);
        font.render(egl, text, 0, 0, orientation);

        egl.modelviewMatrix().pop();
    }

    @Override
    public float getCharWidth(char c) {
        return font.getCharWidth(c) * scale.x();
    }

    @Override
    public int getSize() {
        // The cast truncates: size 15 at scale 1.5 gives 22.
        return (int)(font.getSize() * scale.y());
    }

    @Override
    public float getLineSeparation() {
        return font.getLineSeparation() * scale.y();
    }
}
