/*
 * Builds a small map panel of the gallery as seen from one fixed camera. The constructor renders
 * the gallery mesh once into an offscreen framebuffer and reads the pixels back into the gallery
 * texture. It also keeps that camera's modelview and projection so world points can be projected
 * onto the panel later. The same matrices place every painting in a 200 by 150 window through the
 * painting model, and at render time they place a blinking peanut portrait. render draws a label
 * sprite and multiplies the snapshot over the panel, then scissors to the panel and draws the
 * remaining paintings and the marker.
 */
package mini.gallery;

import bogus.core.BogusCore;

import fenlanix.Fenlanix;

import java.awt.Rectangle;
import java.nio.ByteBuffer;

import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;

public class PeanutTracker implements Disposable {

    final Tex gallery;

    /**
     * Camera matrices captured while the snapshot is rendered, then transposed. They are reused by
     * every gluProject call, so painting and peanut positions line up with the snapshot.
     */
    final float[] modelview;
    final float[] projection;

    final HPRF paintings;

    /**
     * Upper count of paintings; render subtracts the peanut's destroyed count from it to decide
     * how many to draw.
     */
    final int maxPaintings;

    PeanutTracker(V3D cam, Iterable<Painting> paintings, final int maxPaintings) {

        this.maxPaintings = maxPaintings;

        // Fixed point the camera aims at; only cam varies between instances.
        final V3D lookat = new V3D(-60, 0, 1);

        final FramebufferObject fbo = new FramebufferObject(BogusCore.egl, 512, 256, false, false);

        // All attribute state is saved here and restored by popAttribs after the snapshot, so the
        // reset, culling, scissor and framebuffer changes don't reach the caller.
        BogusCore.egl.pushAttribs(-1l);
        {

            BogusCore.egl.resetAttribs(-1l);

            // Culling is turned on and swapped to go with the y mirror applied to the modelview
            // below, since a mirror reverses triangle winding.
            BogusCore.egl.setCullFaceEnabled(true);
            BogusCore.egl.swapCullFace();

            BogusCore.egl.enableFramebuffer(fbo);
            BogusCore.egl.setViewport(0, 0, 512, 256);
            BogusCore.egl.setScissor(0,0,512,256);
            BogusCore.egl.setScissorEnabled(true);
            BogusCore.egl.clearColor(ColorF.WHITE);

            // Both matrix stacks are pushed before they are overwritten and popped after drawing,
            // so the caller's camera is left as it was.
            BogusCore.egl.projectionMatrix().push();
            BogusCore.egl.modelviewMatrix().push();

            BogusCore.egl.projectionMatrix().identity();
            BogusCore.egl.projectionMatrix().perspective(0.6632251f, 512f / 256f, 1f, 9192f);

            BogusCore.egl.modelviewMatrix().identity();
            BogusCore.egl.modelviewMatrix().scalef(1, -1, 1);
            BogusCore.egl.modelviewMatrix().lookAt(cam, lookat, V3D.Z.clone().reverse());

            // Copies are needed because the stack is popped a few lines later; the arrays serve
            // gluProject both in the constructor and in render.
            modelview = BogusCore.egl.modelviewMatrix().getArray().clone();
            MatrixStack.transpose4x4f(modelview);

            projection = BogusCore.egl.projectionMatrix().getArray().clone();
            MatrixStack.transpose4x4f(projection);

            BogusCore.egl.disableTexture();

            final ObjModel galleryMesh = Gallery.instance(Gallery.class).galleryMesh;

            // Materials are switched off so setColor decides the fill, and switched back on after
            // both passes because the mesh is shared through the Gallery instance.
            galleryMesh.useMaterials = false;

            BogusCore.egl.setColor(ColorF.BOGUSBLUE);
            galleryMesh.render();

            // draw the mesh again as wireframe, then restore filled polygons
            BogusCore.egl.setColor(ColorF.LTGRAY);
            BogusCore.egl.getGL().glPolygonMode(1032, 6913);
            galleryMesh.render();
            BogusCore.egl.getGL().glPolygonMode(1032, 6914);

            galleryMesh.useMaterials = true;

            BogusCore.egl.modelviewMatrix().pop();
            BogusCore.egl.projectionMatrix().pop();

            // Holds 3 bytes for each of the 512 by 256 pixels, read back while the framebuffer is
            // still bound.
            final ByteBuffer pixels = ByteBuffer.wrap(new byte[3 * 512 * 256]);
            BogusCore.egl.getGL().glReadPixels(0, 0, 512, 256, 6407, 5121, pixels);

            gallery = new Tex("tracker gallery " + fbo, new byte[][] { pixels.array() }, null, 512, 256, 1, 1, 32849, 6407, 5121, false, false, true, false);

            // The framebuffer is no longer needed once its pixels live in the texture.
            fbo.dispose(BogusCore.egl);
        }
        BogusCore.egl.popAttribs();

        // Each painting point is projected into a 200 by 150 window and its y is flipped with h,
        // which is already 150 because field initialisers run before the constructor body.
        final int[] window = new int[] { 0, 0, 200, 150 };
        this.paintings = TV.generatePaintingsModel(Gallery.instance(Gallery.class), 16, paintings, p -> {
            float res[] = new float[3];
            BogusCore.egl.glu.gluProject(p.x(), p.y(), p.z(), modelview, 0, projection, 0, window, 0, res, 0);
            res[1] = h - res[1];

            return res;
        });
    }

    /**
     * Converts a rectangle given in ortho units (orthoW by orthoH, with y measured down from the
     * top) into a scissor box in the current viewport's pixels, flipping y. For example, take a
     * viewport at 0,0 sized 1728 by 972, ortho 864 by 486, and x 100, y 50, w 200, h 150. The
     * scissor is then x 200, y (486-50-150)/486*972 = 572, width 400, height 300. The int casts
     * truncate any fractions.
     */
    public static void correctOrthoScissor(final int x /*global x*/, final int y /*global y*/, final int w, final int h, final float orthoW, final float orthoH) {
        final Rectangle viewport = BogusCore.egl.getViewport();

        BogusCore.egl.setScissor(viewport.x + (int) (x / orthoW * viewport.width), viewport.y + (int) ((orthoH - y - h) / orthoH * viewport.height), (int) (w / orthoW * viewport.width),
                (int) (h / orthoH * viewport.height));
    }

    /**
     * Panel size in ortho units; h also flips projected y values.
     */
    final int w = 200, h = 150;

    public void render() {
        // Label sprite: the two scales give a net size of 106.5 by 18.75. The -0.5 shift comes
        // after scaling, so it moves the sprite left by half that width and centres it on x = 100,
        // the middle of the 200-wide panel.
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().translatef(100, 0, 0);
        BogusCore.egl.modelviewMatrix().scalef(142, 25, 0);
        BogusCore.egl.modelviewMatrix().scalef(0.75f, 0.75f, 1);
        BogusCore.egl.modelviewMatrix().translatef(-0.5f, -0.75f, 0);
        BogusCore.egl.enableTexture2D(TextureLib.tex("peanut tracker"), 0);
        BogusCore.egl.nwSquare.render();
        BogusCore.egl.modelviewMatrix().pop();

        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().scalef(200, 150, 1);
        // Multiply blending tints what lies beneath with the snapshot, so its white-cleared areas
        // leave the background unchanged; normal blending is restored right after.
        BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
        BogusCore.egl.enableTexture2D(gallery, 0);
        Fenlanix.getFlippedNWSquare().render();
        BogusCore.egl.setBlendMode(BlendMode.NORMAL);
        BogusCore.egl.modelviewMatrix().pop();

        BogusCore.egl.pushAttribs(32l);
        {
            // The scissor is placed at the current modelview translation (array elements 3 and 7)
            // so the drawing below stays inside the 200 by 150 panel; the outer popAttribs
            // restores it.
            correctOrthoScissor((int) BogusCore.egl.modelviewMatrix().getArray()[3], (int) BogusCore.egl.modelviewMatrix().getArray()[7], 200, 150, 864, 486);
            BogusCore.egl.setScissorEnabled(true);

            final Gallery g = Gallery.instance(Gallery.class);
            final MsPeanut peanut = g.getIndividual(MsPeanut.class);

            BogusCore.egl.pushAttribs(8l);

            BogusCore.egl.useProgram(g.array);

            BogusCore.egl.enableTexture(35866, 0, g.paintingTexArray, 256, 256, g.paintings);
            // The limit is six render units per painting and shrinks as the peanut destroys
            // paintings, e.g. maxPaintings 16 with 3 destroyed allows 78.
            this.paintings.setRenderLimit((this.maxPaintings - peanut.destroyed) * 6);
            this.paintings.render();
            BogusCore.egl.popAttribs();

            // Blinks the marker: it shows only while sixtystage mod 30 is 16 through 29, which is
            // 14 of every 30 values.
            if (Gallery.instance().sixtystage % 30 > 15) {
                BogusCore.egl.modelviewMatrix().push();

                final float[] res = new float[3];
                final int[] window = new int[] { 0, 0, 200, 150 };
                // Uses the same window and saved matrices as the painting points so the marker
                // lands on the snapshot, with y flipped the same way.
                BogusCore.egl.glu.gluProject(peanut.pos.x(), peanut.pos.y(), peanut.pos.z(), modelview, 0, projection, 0, window, 0, res, 0);
                BogusCore.egl.modelviewMatrix().translatef(res[0], h - res[1], 0);

                BogusCore.egl.modelviewMatrix().scalef(16, 16, 1);
                BogusCore.egl.enableTexture2D(peanut.portrait(), 0);
                BogusCore.egl.unitSquare.render();
                BogusCore.egl.modelviewMatrix().pop();
            }
        }
        BogusCore.egl.popAttribs();
    }

    @Override
    public void dispose(boolean isGLThread) {
        // GL resources are released only on the GL thread; other calls leave them untouched.
        if (isGLThread) {
            this.gallery.destroy(BogusCore.egl);
            this.paintings.dispose(BogusCore.egl);
        }
    }
}
