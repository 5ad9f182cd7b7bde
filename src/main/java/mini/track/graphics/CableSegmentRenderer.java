/*
 * Builds one triangle mesh for every cable in the track and draws it each frame, rebuilding it
 * only after markDirty has been called. Cables are chains of CableSegment objects: each segment
 * with no previous segment is taken as a head, and the chain is followed through nextCableSegment.
 * Between each two neighbouring segments, four quads of per-vertex colored triangles link their
 * top, right, bottom and left points. The rebuild happens in endStep, render draws with texturing
 * off, and dispose frees the mesh on the GL thread.
 */
package mini.track.graphics;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import mini.track.Track;
import mini.track.placeable.CableSegment;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.opengl.GLRenderable;
import owg.util.opengl.ImmediateModeWrapper;

public class CableSegmentRenderer extends EntityBase implements Disposable {

    private GLRenderable model;
    /**
     * The flag starts dirty so that the first endStep builds the mesh.
     */
    private boolean isDirty = true;

    public CableSegmentRenderer(final InstanceList list, final int startDepth) {
        super(list, startDepth);
    }

    /**
     * Each segment is updated before it is used. A chain of n segments gives n-1 pairs, so a
     * single-segment chain produces no triangles.
     */
    private static void createCablePathVertexData(final ImmediateModeWrapper<GL3> im, final Iterator<CableSegment> cablePath) {
        CableSegment prev = null;
        while (cablePath.hasNext()) {
            final CableSegment curent = cablePath.next();
            curent.update();
            if (prev != null) {
                triangulateCableSegmentPair(im, prev, curent);
            }
            prev = curent;
        }
    }

    /**
     * Four quads join the two cross-sections side by side (top-right, right-bottom, bottom-left,
     * left-top) and close a four-sided tube, so each pair emits 24 vertices.
     */
    private static void triangulateCableSegmentPair(final ImmediateModeWrapper<GL3> im, final CableSegment prev, final CableSegment current) {
        quad(() -> top(im, prev), () -> top(im, current), () -> right(im, prev), () -> right(im, current));
        quad(() -> right(im, prev), () -> right(im, current), () -> bottom(im, prev), () -> bottom(im, current));
        quad(() -> bottom(im, prev), () -> bottom(im, current), () -> left(im, prev), () -> left(im, current));
        quad(() -> left(im, prev), () -> left(im, current), () -> top(im, prev), () -> top(im, current));
    }

    /**
     * Splits the quad into two triangles that share the x1y0 to x0y1 diagonal. Each callback sets
     * a color and then a vertex, so every vertex carries its own color.
     */
    private static void quad(
            final Runnable x0y0,
            final Runnable x1y0,
            final Runnable x0y1,
            final Runnable x1y1
    ) {
        x0y0.run();
        x1y0.run();
        x0y1.run();

        x1y0.run();
        x1y1.run();
        x0y1.run();
    }

    /**
     * Top and bottom colors are read from their suppliers on each rebuild, while left and right
     * use the transition color.
     */
    private static void top(final ImmediateModeWrapper<GL3> im, final CableSegment c) {
        im.glColor3f(c.topColor.get().getRed(), c.topColor.get().getGreen(), c.topColor.get().getBlue());
        im.glVertex3f(c.top.x(), c.top.y(), c.top.z());
    }

    private static void bottom(final ImmediateModeWrapper<GL3> im, final CableSegment c) {
        im.glColor3f(c.bottomColor.get().getRed(), c.bottomColor.get().getGreen(), c.bottomColor.get().getBlue());
        im.glVertex3f(c.bottom.x(), c.bottom.y(), c.bottom.z());
    }

    private static void right(final ImmediateModeWrapper<GL3> im, final CableSegment c) {
        im.glColor3f(c.transitionColor.getRed(), c.transitionColor.getGreen(), c.transitionColor.getBlue());
        im.glVertex3f(c.right.x(), c.right.y(), c.right.z());
    }

    private static void left(final ImmediateModeWrapper<GL3> im, final CableSegment c) {
        im.glColor3f(c.transitionColor.getRed(), c.transitionColor.getGreen(), c.transitionColor.getBlue());
        im.glVertex3f(c.left.x(), c.left.y(), c.left.z());
    }

    public void markDirty() {
        isDirty = true;
    }

    /**
     * The old mesh is disposed before the new one is built, so only one mesh stays allocated at a
     * time.
     */
    private void clean() {
        if (!isDirty) {
            return;
        }
        disposeModel();
        model = createModel();
        isDirty = false;
    }

    /**
     * Only segments with no previous segment start a chain, so a closed loop of segments has no
     * head and is not drawn.
     */
    private static List<Iterator<CableSegment>> getCablePaths() {
        return Track.track().list().getInstances(CableSegment.class).stream()
                .filter(c -> c.previousCableSegment.isEmpty())
                .map(CableSegmentRenderer::getCablePath)
                .collect(Collectors.toList());
    }

    private static Iterator<CableSegment> getCablePath(final CableSegment headCableSegment) {
        return new Iterator<CableSegment>() {
            private CableSegment next;

            {
                next = headCableSegment;
            }

            @Override
            public boolean hasNext() {
                if (next != null) {
                    return true;
                }
                return false;
            }

            @Override
            public CableSegment next() {
                final CableSegment returnThis = next;
                // Walks forward to the linked segment; the chain ends when this returns null,
                // because hasNext then reports false.
                next = next.nextCableSegment.getOppositeOwner();
                return returnThis;
            }
        };
    }

    private static GLRenderable createModel() {
        final ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
        // All chains are emitted between this one begin and end pair, so every cable shares a
        // single mesh.
        final GLRenderable model = im.glBegin(true, GL.GL_TRIANGLES, 3, false, 3, 0);
        for (final Iterator<CableSegment> cablePath : getCablePaths()) {
            createCablePathVertexData(im, cablePath);
        }
        im.glColor3f(1, 1, 1);
        im.glEnd();
        return model;
    }

    @Override
    public void beginStep() {
    }

    @Override
    public void step() {
    }

    @Override
    public void endStep() {
        clean();
    }

    @Override
    public void render() {
        if (model != null) {
            BogusCore.egl.disableTexture();
            model.render();
        }
    }

    @Override
    public void dispose(final boolean isGLThread) {
        // Off the GL thread, nothing is freed.
        if (isGLThread) {
            disposeModel();
        }
    }

    private void disposeModel() {
        if (model != null) {
            model.dispose(BogusCore.egl);
        }
    }
}
