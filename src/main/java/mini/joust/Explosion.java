/*
 * A short flash drawn as a filled circle. The constructor builds a triangle-fan model from the
 * given centre and radius, while the entity itself is placed at a new V2D. Alarm 0 destroys it
 * after 15 frames, and destroy releases the GL model through dispose. It is visible only while the
 * game's fourstage is below 2.
 */
package mini.joust;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLRenderable;
import owg.util.opengl.ImmediateModeWrapper;

public class Explosion extends OwgEntity2D implements Ephemeral, Disposable {
    private final GLRenderable model;
    private final float radius;

    public Explosion(V2D pos, float radius) {
        // The circle's vertices already hold the absolute position, so the entity's own pos is
        // kept at a new V2D rather than the given one.
        super(new V2D(), -9, 1);
        this.radius = radius;
        alarm[0] = 15;
        ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
        model = im.glBegin(true, GL3.GL_TRIANGLE_FAN, 2, false, 0, 0);
        // 37 vertices from angle 0 to 2π, so the last one repeats the first and closes the fan. y
        // is subtracted so angles run counter-clockwise on screen.
        for (int i = 0; i <= 36; i++) {
            double angle = Math.PI*2*i/36;
            im.glVertex2d(pos.x()+ radius*Math.cos(angle), pos.y()-radius*Math.sin(angle));
        }//end for each point
        im.glEnd();
        color = new ColorF(0xFFE43D, false);
    }


    @Override
    protected void alarmTriggered(int index) {
        if (index == 0) destroy();
    }

    @Override
    public void step() {
        super.step();
        setVisible(Joust.instance().fourstage < 2);
    }

    @Override
    public void render() {
        BogusCore.egl.disableTexture();
        BogusCore.egl.setColor(color);
        model.render();
        Double dx = null;
        // When the entity's pos is within radius of an edge, the model is drawn again shifted by
        // one playfield width. The push/pop keeps the shift out of later drawing.
        if (pos.x() < radius) dx = (double)Joust.instance().width();
        else if (pos.x() >= Joust.instance().width() - radius)
            dx = -(double)Joust.instance().width();
        if (dx != null) {
            BogusCore.egl.modelviewMatrix().push();
            BogusCore.egl.modelviewMatrix().translated(dx, 0, 0);
            model.render();
            BogusCore.egl.modelviewMatrix().pop();
        }
    }//end render

    @Override
    public void destroy() {  
        // Passes true, treating the caller as the GL thread, so the model is released before the
        // entity is removed.
        dispose(true);
        super.destroy();
    }

    @Override
    public void dispose(boolean isGLThread) {
        // Only releases the model when told it is on the GL thread; otherwise it does nothing.
        if (isGLThread)
            model.dispose(BogusCore.egl);
    }//end dispose
}//end class Explosion
