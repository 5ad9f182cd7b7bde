/*
 * Owns a separate HUD instance list, steps it along with the host list, and composites it over the
 * screen. drawToScreen renders that list into the shared full-screen RGBA framebuffer on
 * transparent black, in an 864×486 orthographic space. It then draws the result as one full-screen
 * quad. In high-definition mode, a blurred, half-transparent black copy is drawn first as a drop
 * shadow. destroy and dispose release the HUD list.
 */
package mini.track;

import bogus.core.BogusCore;

import fenlanix.util.opengl.FramebufferObjectContextSwitcher;
import fenlanix.util.tex.Texture;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;

public class TrackHudImpl extends EntityBase implements Disposable, Ephemeral, TrackHud {
    private final InstanceList instanceList;

    public TrackHudImpl(InstanceList instanceList, int depth, InstanceList hudInstanceList) {
        super(instanceList, depth);
        // The field holds the HUD's own list, not the list passed to super, so stepping, rendering
        // and disposal all act on the HUD entities.
        this.instanceList = hudInstanceList;
    }

    @Override
    public void beginStep() {
    }

    @Override
    public void step() {
        instanceList.step();
    }

    @Override
    public void endStep() {
    }

    @Override
    public void render() {
    }

    @Override
    public InstanceList getInstanceList() {
        return instanceList;
    }

    @Override
    public void drawToScreen() {
        FramebufferObjectContextSwitcher.renderWithContext(BogusCore.egl, Track.track().fullscreenFramebufferObjectRgba, egl -> {
            egl.clearColor(ColorF.BLACK.deriveAlpha(0f));
            egl.projectionMatrix().ortho(0f, 432f * 2f, 0f, 243f * 2f, -1f, 1f);
            instanceList.render();
        });

        final Texture fullscreenTexture = Texture.create(Track.track().fullscreenFramebufferObjectRgba);

        // GL attributes and both matrix stacks are saved here and restored at the end. Drawing
        // uses a unit square with top-left origin (top = 0).
        BogusCore.egl.pushAttribs(-6L);
        BogusCore.egl.resetAttribs(-6L);

        MatrixStack mvm = BogusCore.egl.modelviewMatrix();
        MatrixStack prm = BogusCore.egl.projectionMatrix();

        mvm.push();
        prm.push();

        mvm.identity();
        prm.identity();

        prm.ortho(0f, 1f, 1f, 0f, -1f, 1f);

        if (Track.track().highDefinitionMode) {
            // The callback redraws the HUD texture into the blur pass with a y-up unit projection,
            // passing 8 to the blur. The shadow is then scaled about the top-left origin by 1.007
            // × 1.017, so it extends slightly past the right and bottom of the HUD content.
            FramebufferObject blurBuffer = Track.track().gaussianBlur.blur(() -> {
                BogusCore.egl.projectionMatrix().ortho(0f, 1f, 0f, 1f, -1f, 1f);
                fullscreenTexture.bind2d(BogusCore.egl, 0);
                BogusCore.egl.nwSquare.render();
                fullscreenTexture.unbind2d(BogusCore.egl, 0);
            }, 8);
            final Texture blurTexture = Texture.create(blurBuffer);

            mvm.push();
            mvm.scalef(1.007f, 1.017f, 0f);
            BogusCore.egl.setColor(ColorF.BLACK.deriveAlpha(0.5f));
            blurTexture.bind2d(BogusCore.egl, 0);
            BogusCore.egl.nwSquare.render();
            blurTexture.bind2d(BogusCore.egl, 1);
            mvm.pop();
        }

        // REPLACE blending with a 0.02 alpha threshold drops only almost fully transparent pixels.
        // The shadow therefore shows only where the HUD has no content.
        BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(1f));
        BogusCore.egl.setBlendMode(BlendMode.REPLACE);
        BogusCore.egl.setAlphaTestEnabled(true);
        BogusCore.egl.setAlphaTestThreshold(0.02f);
        fullscreenTexture.bind2d(BogusCore.egl, 0);
        BogusCore.egl.nwSquare.render();
        fullscreenTexture.unbind2d(BogusCore.egl, 0);

        prm.pop();
        mvm.pop();

        BogusCore.egl.popAttribs();
    }

    @Override
    public void destroy() {
        super.destroy();
        dispose(true);
    }

    @Override
    public void dispose(boolean onGLThread) {
        instanceList.dispose(onGLThread);
    }
}
