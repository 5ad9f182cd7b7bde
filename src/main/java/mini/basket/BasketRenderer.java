/*
 * Draws play levels in layers. Level entities, without the camera, background and pause overlay,
 * are drawn into an offscreen stage buffer. A blurred white silhouette of that buffer is made. The
 * camera and background are drawn, the silhouette is multiplied over them in BOGUSBLUE, the sharp
 * stage image goes on top, and the pause overlay comes last. It listens for canvas resizes to
 * rebuild the stage buffer, and dispose releases the listener and GL objects.
 */
package mini.basket;

import bogus.core.BogusCore;
import bogus.core.RendererListener;
import bogus.minigame.Pause;

import fenlanix.util.ColorComponents;
import fenlanix.util.GaussianBlur;
import fenlanix.util.GaussianBlurImpl;
import fenlanix.util.opengl.FramebufferObjectContextSwitcher;
import fenlanix.util.opengl.GlComponentValue;
import fenlanix.util.opengl.GlTexParameter2d;
import fenlanix.util.tex.Texture;

import mini.track.Track;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;

public class BasketRenderer implements Disposable, RendererListener {

    public final Basket basket;
    public final InstanceList list;
    public final InstanceList internalList;

    public FramebufferObject stageFbo;
    public final Pause pause;
    public final GaussianBlur blur;

    public BasketRenderer(Basket basket) {
        this.basket = basket;
        list = basket.getList();

        updateStageFbo();

        pause = (Pause) basket.getPauseManager();

        internalList = new TreeInstanceList();
        // The blur owns a separate instance list, so its helpers stay out of the level's list.
        blur = GaussianBlurImpl.create(internalList, 512, 256);

        BogusCore.renderer.addRendererListener(this);
    }

    public void render() {
        FramebufferObjectContextSwitcher.begin(BogusCore.egl, stageFbo);

        // Clears to fully transparent, so areas without level content add nothing when composited.
        BogusCore.egl.clearScreen(ColorF.BLACK.deriveAlpha(0));

        // apply camera to projection matrix
        BogusCore.egl.projectionMatrix().ortho(
                (float) basket.camera.pos.x(),
                (float) (basket.camera.pos.x() + basket.camera.size.x()),
                (float) basket.camera.pos.y(),
                (float) (basket.camera.pos.y() + basket.camera.size.y()),
                basket.camera.zNear, basket.camera.zFar);

        // These three are hidden so list.render draws only level content, since they are drawn
        // separately below. They are shown again afterwards so other code sees them as normal.
        basket.camera.setVisible(false);
        basket.background.setVisible(false);
        pause.setVisible(false);
        list.render();
        basket.background.setVisible(true);
        basket.camera.setVisible(true);
        pause.setVisible(true);

        FramebufferObjectContextSwitcher.end(BogusCore.egl);

        FramebufferObject blurFbo = blur.blur(() -> {
            BogusCore.egl.projectionMatrix().ortho(0, 1, 0, 1, -1, 1);
            Texture.create(stageFbo).bind2d(BogusCore.egl, 0);
            BogusCore.egl.setBlendMode(BlendMode.NORMAL);
            // Swizzling RGB to one while keeping alpha makes the blur input a white silhouette of
            // the stage.
            GlTexParameter2d.applySwizzleRgba(BogusCore.egl, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.ONE, GlComponentValue.ALPHA);
            BogusCore.egl.nwSquare.render(new V2F(1f / 108f, 1f / 60.75f), 1);
        }, 5);

        basket.camera.render();
        basket.background.render();

        Texture.create(blurFbo).bind2d(BogusCore.egl, 0);
        // The silhouette is drawn before the stage image so it sits under the sharp content,
        // tinting the background through multiply blending.
        BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
        BogusCore.egl.setColor(ColorF.BOGUSBLUE);
        BogusCore.egl.nwSquare.render(basket.camera.pos, basket.camera.size.x(), basket.camera.size.y(), 1);

        BogusCore.egl.setColor(ColorF.WHITE);
        BogusCore.egl.setBlendMode(BlendMode.NORMAL);
        Texture.create(stageFbo).bind2d(BogusCore.egl, 0);
        // Swizzle is texture state on the stage buffer, so without restoring it the stage would
        // still draw as a white silhouette.
        GlTexParameter2d.applySwizzleRgba(BogusCore.egl, GlComponentValue.RED, GlComponentValue.GREEN, GlComponentValue.BLUE, GlComponentValue.ALPHA);
        BogusCore.egl.nwSquare.render(basket.camera.pos, basket.camera.size.x(), basket.camera.size.y(), 1);

        BogusCore.egl.disableTexture(0);

        pause.render();
    }

    @Override
    public void dispose(boolean isGLThread) {
        BogusCore.renderer.removeRendererListener(this);
        // Off the GL thread only the listener is removed; GL objects can only be released on the
        // GL thread.
        if (!isGLThread) return;
        internalList.destroyAll();
        if (stageFbo != null)
            stageFbo.disposeFBO(BogusCore.egl);
    }

    @Override
    public void canvasResized() {
        updateStageFbo();
    }

    private void updateStageFbo() {
        // The current buffer is passed in so the helper can replace it when the canvas size
        // changes.
        stageFbo = Track.makeFullscreenFramebufferObject(stageFbo, ColorComponents.RGBA, 1.2f, 2048);
    }

}
