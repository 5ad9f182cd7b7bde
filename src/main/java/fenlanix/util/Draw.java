/*
 * Drawing helpers for untextured shapes through the shared BogusCore.egl context. Rectangles and
 * lines reuse one square mesh by transforming the model-view matrix, and triangles go through
 * immediate mode. Each matrix change is pushed and later popped, so the caller's transform is left
 * unchanged.
 */
package fenlanix.util;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import owg.util.Calc;
import owg.util.opengl.ImmediateModeWrapper;

public class Draw {

    public static void rectangle(double x0, double y0, double x1, double y1) {
        BogusCore.egl.disableTexture();
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().translated(x0,y0,0);
        // Scales the mesh to the rectangle's size after moving its origin to (x0, y0).
        BogusCore.egl.modelviewMatrix().scaled(x1-x0,y1-y0,1);
        BogusCore.egl.nwSquare.render();
        BogusCore.egl.modelviewMatrix().pop();
    }

    public static void line(double x0, double y0, double x1, double y1, double weight) {
        BogusCore.egl.disableTexture();
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().translated(x0,y0,0);
        BogusCore.egl.modelviewMatrix().rotated(-Calc.dir(x0, y0, x1, y1),0,0,1);
        BogusCore.egl.modelviewMatrix().scaled(Calc.dist(x0, y0,x1,y1), weight, 1);
        // Applied last, so it acts in mesh units before the scaling; the actual shift is half of
        // weight across the line's direction.
        BogusCore.egl.modelviewMatrix().translatef(0,-0.5f,0);
        BogusCore.egl.nwSquare.render();
        BogusCore.egl.modelviewMatrix().pop();
    }

    public static void triangle(double x0, double y0, double x1, double y1, double x2, double y2) {
        BogusCore.egl.disableTexture();
        final ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
        im.glBegin(false, GL3.GL_TRIANGLE_STRIP, 2, false, 0,0);
        im.glVertex2d(x0,y0);
        im.glVertex2d(x1,y1);
        im.glVertex2d(x2,y2);
        im.glEnd();
    }


}
