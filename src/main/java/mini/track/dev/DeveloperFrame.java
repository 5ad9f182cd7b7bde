/*
 * Developer window that renders a 3D preview of the track on its own GL canvas. The canvas shares
 * the main canvas's GL context. Each display call points the shared renderer at this canvas,
 * builds an orbit camera around lookAt from yaw, pitch and eyeDistance, and applies mouse drags.
 * It then renders the preview and restores the renderer's previous GL. The mouse wheel zooms,
 * button 2 pans, and shift with button 2 orbits.
 */
package mini.track.dev;

import bogus.core.BogusCanvas;
import bogus.core.BogusCore;
import bogus.core.BogusRenderer;
import bogus.userInput.ComponentInput;

import com.jogamp.opengl.DebugGL3;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;

import javax.swing.JFrame;

import mini.track.Track;

import owg.util.Calc;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

/**
 * A separate window showing a 3D preview of the track, with a camera that can be panned, orbited and zoomed.
 */
@SuppressWarnings("FieldCanBeLocal")
public class DeveloperFrame extends JFrame implements GLEventListener, Disposable
{
    private static final double TAU = 2 * Math.PI;

    BogusCanvas canvas;

    Rectangle viewport = new Rectangle();
    ComponentInput input;

    /**
     * Point the camera orbits around and pans across; lookAt(x, y) moves only its x and y.
     */
    private final V3D lookAt = new V3D(129, 326, 1);
    private double yaw;
    /**
     * Radians: -30 degrees, a downward tilt; orbiting keeps it between -TAU/4 and 0.
     */
    private double pitch = 30 * -TAU / 360;
    private double eyeDistance = 512;

    /**
     * Mouse positions from the previous frame of a drag; null means no drag is in progress, so the
     * first frame only records a start point.
     */
    private V2D prevMouse = null;
    private V3F prevWorldMouse = null;


    public DeveloperFrame() {
        super("Preview");

        final Dimension prefSize = new Dimension(640, 480);

        canvas = new BogusCanvas();
        canvas.setPreferredSize(prefSize);
        canvas.setSharedContext(BogusCore.getCanvas().getContext());
        canvas.addGLEventListener(this);
        BogusCore.addDrawable(canvas);

        input = new ComponentInput(canvas, prefSize, false);

        input.addMouseWheelListener(new MouseAdapter() {
            @Override public void mouseWheelMoved(MouseWheelEvent e) {
                // Each wheel notch scales the distance by 2^0.5. For example, 512 becomes about
                // 724 on one notch and 256 after two notches back. The result is clamped to
                // 1..1024.
                eyeDistance = Calc.limit(eyeDistance * Math.pow(2, e.getWheelRotation()/2.0), 1.0, 1024.0);
            }
        });

        add(canvas);
        pack();
        setVisible(true);
    }

    @Override public void dispose(boolean isGLThread) {
        // Detach from the core's drawable list before tearing down the window, input and canvas.
        BogusCore.removeDrawable(canvas);

        setVisible(false);
        dispose();

        input.destroy();
        canvas.destroy();
    }

    /* EVENTS */

    @Override public void init(GLAutoDrawable glAutoDrawable) {
        BogusRenderer.flushError(glAutoDrawable, "init");
        // Wraps this canvas's GL in DebugGL3, which checks for GL errors on calls.
        glAutoDrawable.setGL(new DebugGL3(glAutoDrawable.getGL().getGL3()));

    }

    @Override public void dispose(GLAutoDrawable glAutoDrawable) {
        BogusRenderer.flushError(glAutoDrawable, "dispose");

    }

    @Override public void display(GLAutoDrawable glAutoDrawable) {
        BogusRenderer.flushError(glAutoDrawable, "display");

        // Before the first reshape, the viewport is empty and nothing is drawn.
        if (viewport.isEmpty())
            return;

        // The renderer is shared with the main canvas, so its GL is swapped to this canvas and set
        // back at the end.
        final GL3 previousGl = BogusCore.egl.getGL();
        BogusCore.egl.setGL((GL3) glAutoDrawable.getGL());
        BogusCore.egl.setViewport(viewport.x, viewport.y, viewport.width, viewport.height);

        BogusCore.egl.clearScreen(ColorF.RED);
        BogusCore.egl.useDefaultProgram();

        BogusCore.egl.setDepthTestEnabled(true);

        final MatrixStack projectionMatrix = BogusCore.egl.projectionMatrix();
        projectionMatrix.push();
        projectionMatrix.identity();
        // 45 degree vertical field of view, with near and far planes at 1 and 65536.
        projectionMatrix.perspective((float) (45 * TAU / 360), (float) viewport.width / viewport.height, 1, 65536);

        final MatrixStack modelviewMatrix = BogusCore.egl.modelviewMatrix();
        modelviewMatrix.push();
        modelviewMatrix.identity();
        // Camera transform, applied to points from the bottom line up: translate lookAt to the
        // origin, spin by yaw, tilt by pitch, then move back by eyeDistance and flip y. With pitch
        // 0 the x-rotation is a quarter turn; at -TAU/4 it is zero.
        modelviewMatrix.scalef(1, -1, 1);
        modelviewMatrix.translated(0, 0, -eyeDistance);
        modelviewMatrix.rotated(TAU/4 + pitch, 1, 0, 0);
        modelviewMatrix.rotated(yaw - TAU/4, 0, 0, 1);
        modelviewMatrix.translated(-lookAt.x(), -lookAt.y(), -lookAt.z());

        // Dragging with button 2 pans the camera across the ground plane
        if (input.checkButton(2) && !input.checkKey(KeyEvent.VK_SHIFT)) {

            final double mx = input.getNormalizedMouseX();
            final double my = input.getNormalizedMouseY();

            // The cursor in normalized device coordinates, taken at depth 0 and depth 1, gives two
            // points on the ray under the mouse.
            final V3F worldMousePos = new V3F((float) (2*mx - 1), (float) (-2*my + 1), 0);
            final V3F worldMouseDir = worldMousePos.clone().z(1);

            // Each matrix is pushed before being inverted in place, so the pop restores the
            // forward matrix still needed for rendering.
            projectionMatrix.push();
            MatrixStack.invert4x4f(projectionMatrix.getArray());
            projectionMatrix.transform(worldMousePos.p);
            projectionMatrix.transform(worldMouseDir.p);
            projectionMatrix.pop();

            modelviewMatrix.push();
            MatrixStack.invert4x4f(modelviewMatrix.getArray());
            modelviewMatrix.transform(worldMousePos.p);
            modelviewMatrix.transform(worldMouseDir.p);
            modelviewMatrix.pop();

            worldMouseDir.sub(worldMousePos);

            // The pan moves only when the ray has enough vertical extent. It is then cut with the
            // z = 0 plane by moving along the ray by -z/dz.
            if (Math.abs(worldMouseDir.z()) > 1) {

                worldMousePos.add(worldMouseDir, -worldMousePos.z()/worldMouseDir.z());

                if (prevWorldMouse == null)
                    prevWorldMouse = worldMousePos;
                else {

                    final V3F motion = prevWorldMouse.clone().sub(worldMousePos);

                    lookAt.add(motion.asV3D());
                    // Moving lookAt by the motion puts the grabbed ground point back under the
                    // cursor. Setting prev to current plus (prev minus current) leaves it at its
                    // old value, so that point stays the drag's anchor.
                    prevWorldMouse.set(worldMousePos).add(motion);
                }
            }
        }
        else
            prevWorldMouse = null;

        // Dragging with button 2 while holding shift orbits the camera
        if (input.checkButton(2) && input.checkKey(KeyEvent.VK_SHIFT)) {
            if (prevMouse == null)
                prevMouse = new V2D(input.getNormalizedMouseX(), input.getNormalizedMouseY());
            else {
                final double mx = input.getNormalizedMouseX();
                final double my = input.getNormalizedMouseY();

                // A drag across the full normalized width turns yaw by 4 radians; a quarter-width
                // drag turns it 1 radian. Yaw wraps with period TAU, and pitch is clamped to
                // [-TAU/4, 0].
                yaw = Calc.cyclic(yaw - 4 * (mx - prevMouse.x()), TAU);
                pitch = Calc.limit(pitch - 4 * (my - prevMouse.y()), -TAU/4, 0.0);

                prevMouse.set(mx, my);
            }
        }
        else
            prevMouse = null;

        // Render the track preview
        Track.instance(Track.class).renderPreview();

        // Pops in the same order as the pushes, before buffers are swapped and input advances a
        // frame.
        projectionMatrix.pop();
        modelviewMatrix.pop();

        canvas.swapBuffers();
        input.step();

        BogusCore.egl.setGL(previousGl);
    }

    @Override public void reshape(GLAutoDrawable glAutoDrawable, int x, int y, int w, int h) {
        BogusRenderer.flushError(glAutoDrawable, "reshape");

        viewport.x = x;
        viewport.y = y;
        viewport.width = w;
        viewport.height = h;
    }

    public void lookAt(double x, double y) {
        lookAt.x(x);
        lookAt.y(y);
    }

}
