/*
 * Holds a perspective camera (position, target, up vector and fixed projection settings) and loads
 * it into the shared BogusCore.egl matrix stacks. apply can first black out the whole surface and
 * confine the viewport and scissor to a letterbox rectangle, then rebuilds the projection and
 * modelview matrices from identity. apply gets the eye and target points through getAppliedPos and
 * getAppliedLookat rather than the fields, so a subclass can override those to move the view
 * without changing the stored vectors.
 */
package fenlanix.util;

import bogus.core.BogusCore;

import java.awt.Rectangle;

import owg.util.Calc;
import owg.util.DimensionSupplier;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;

public class FenlanixCamera3D {

    public V3D pos;
    public V3D lookat;
    public V3D up;

    public final float fieldOfView;
    public final float zNear;
    public final float zFar;

    public FenlanixCamera3D(final V3D pos, final V3D lookat, final V3D up, final float fieldOfView, final float zNear, final float zFar) {
        this.pos = pos;
        this.lookat = lookat;
        this.up = up;

        this.fieldOfView = fieldOfView;
        this.zNear = zNear;
        this.zFar = zFar;
    }

    public V3D getAppliedPos() {
        return this.pos;
    }

    public V3D getAppliedLookat() {
        return this.lookat;
    }

    /**
     * A null dimensionSupplier leaves viewport and scissor untouched and only resets the matrices.
     * viewportAspect shapes the letterbox, while projectionAspect goes to perspective, so the two
     * can differ.
     */
    public void apply(final DimensionSupplier dimensionSupplier, final float viewportAspect, final float projectionAspect) {
        if (dimensionSupplier != null) {
            final Rectangle letterbox = Calc.computeLetterbox(dimensionSupplier.getWidth(), dimensionSupplier.getHeight(), viewportAspect);

            // Must run before the scissor is set: fillBorder switches scissoring off and clears
            // the entire surface, and the scissor enabled below then keeps later drawing inside
            // the letterbox.
            this.fillBorder(BogusCore.egl);

            BogusCore.egl.setViewport(letterbox.x, letterbox.y, letterbox.width, letterbox.height);
            BogusCore.egl.setScissor(letterbox.x, letterbox.y, letterbox.width, letterbox.height);
            BogusCore.egl.setScissorEnabled(true);
        }

        final MatrixStack p = BogusCore.egl.projectionMatrix();
        p.identity();
        p.perspective(this.fieldOfView, projectionAspect, this.zNear, this.zFar);

        final MatrixStack m = BogusCore.egl.modelviewMatrix();
        m.identity();
        // scalef() is flipping the vertical axis
        m.scalef(1, -1, 1);

        // The up vector passed here is reversed, alongside the vertical flip applied just above.
        m.lookAt(this.getAppliedPos(), this.getAppliedLookat(), this.up.clone().reverse());
    }

    /**
     * Leaves scissoring disabled; apply re-enables it right after. Being protected, a subclass can
     * paint the area outside the letterbox some other way.
     */
    protected void fillBorder(final EGL<?> egl) {
        egl.setScissorEnabled(false);
        egl.clearScreen(ColorF.BLACK);
    }

}
