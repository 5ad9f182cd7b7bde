/*
 * A pipe segment entity for the 2D editor that keeps a center, angle and scale and derives two
 * endpoints, top and bottom, 16 times scale units to either side of the center. Each link in next
 * becomes one textured triangle strip joining this pipe's endpoints to the linked pipe's
 * endpoints. The strips are built once in start, and rebuilt on every render while the current
 * world's editor (disco or jail) has editing enabled. The location, angle and scale setters
 * recompute the endpoints at once, but the strips only show the change after a rebuild.
 */
package loc.disco;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import fenlanix.deprecated.HMinigame;

import java.util.LinkedList;

import loc.jail.Jail;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLRenderable;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.TextureLib;

import world.World;

public class Pipe extends EntityBase implements Placeable2D, Scaleable2D, Rotateable2D, Startable2D {

    /**
     * setLocation changes this object in place, so the V2D given to the constructor is the same
     * object and sees every move.
     */
    public V2D pos;
    /**
     * updateVertices replaces top and bottom with new objects, and linked pipes read them when
     * they build their strips.
     */
    public V2D top;
    public V2D bottom;
    private float angle = 0.0f;
    private float scale = 1;
    private String name;

    @Input
    public final LinkSet<Pipe, Pipe> previous = new LinkSet<Pipe, Pipe>(this, Pipe.class, LinkConstraints
            .noOwnerReferences);

    @Output
    public final LinkSet<Pipe, Pipe> next = new LinkSet<Pipe, Pipe>(this, Pipe.class, LinkConstraints
            .noOwnerReferences);

    public final Property<String> texture = new Property<String>((actor, oldValue, newValue) -> newValue, "pipe");

    /**
     * Holds GL objects owned by this pipe, one per link in next; transient keeps them out of Java
     * serialization.
     */
    private transient LinkedList<GLRenderable> renderable = new LinkedList<GLRenderable>();

    public Pipe(final V2D pos, final int depth) {
        super(HMinigame.me.getList());
        this.pos = pos;
        setDepth(depth);

        updateVertices();
    }

    /**
     * The bottom point uses the same distance at angle plus PI, so top and bottom sit on opposite
     * sides of pos; with scale 2 each lies 32 units from pos.
     */
    private void updateVertices() {
        final float distance = 16 * scale;
        top = new V2D(pos.x() + Calc.dirX(distance, angle), pos.y() + Calc.dirY(distance, angle));
        // This local shadows the field, so the stored angle is unchanged.
        final double angle = this.angle + Math.PI;
        bottom = new V2D(pos.x() + Calc.dirX(distance, angle), pos.y() + Calc.dirY(distance, angle));
    }

    @Override
    public void destroy() {
        super.destroy();

        // The strips are disposed after the base destroy so their GL resources are not left
        // allocated.
        clearRenderable();
    }

    private void clearRenderable() {
        for (final GLRenderable g : renderable) {
            g.dispose(BogusCore.egl);
        }
        renderable.clear();
    }

    private void updateRenderable() {
        // Old strips are disposed first, otherwise each rebuild would leak GL objects and draw
        // duplicates.
        clearRenderable();

        for (int i = 0; i < next.size(); ++i) {
            // The linked pipe's endpoints are read now, so a later move of that pipe shows only
            // after the next rebuild.
            final Pipe p = next.get(i).getOwner();
            final ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
            // The vertex order top, linked top, bottom, linked bottom makes the strip a quad, with
            // u running from this pipe (0) to the linked one (1) and v from top (0) to bottom (1).
            renderable.add(im.glBegin(true, GL3.GL_TRIANGLE_STRIP, 2, false, 0, 2));
            im.glTexCoord2d(0, 0);
            im.glVertex2d(top.x(), top.y());
            im.glTexCoord2d(1, 0);
            im.glVertex2d(p.top.x(), p.top.y());
            im.glTexCoord2d(0, 1);
            im.glVertex2d(bottom.x(), bottom.y());
            im.glTexCoord2d(1, 1);
            im.glVertex2d(p.bottom.x(), p.bottom.y());
            im.glEnd();
        }
    }

    @Override
    public void render() {
        // && binds tighter than ||, so a rebuild happens when either world and its editing flag
        // both hold, which keeps links and moves visible live during editing.
        if (World.current == World.DISCO && Disco.me.editor.isEditingEnabled() ||
                World.current == World.JAIL && Jail.me.editor.isEditingEnabled())
            updateRenderable();

        BogusCore.egl.setColor(ColorF.WHITE);
        // The texture name is looked up each frame, so changing the property takes effect without
        // a rebuild.
        BogusCore.egl.enableTexture2D(TextureLib.tex(texture.get()), 0);
        for (final GLRenderable g : renderable)
            g.render();
    }

    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public void setAngle(float newAngle, boolean tentative) {
        // tentative is ignored, so preview edits apply the same as final ones.
        angle = newAngle;
        updateVertices();
    }

    @Override
    public void setScale(float newXScale, float newYScale, boolean tentative) {
        // Only the x scale is kept, and getYScale reports that same value.
        scale = newXScale;
        updateVertices();
    }

    @Override
    public float getXScale() {
        return scale;
    }

    @Override
    public float getYScale() {
        return scale;
    }

    @Override
    public void setLocation(double x, double y, boolean tentative) {
        pos.set(x, y);
        updateVertices();
    }

    @Override
    public double getX() {
        return pos.x();
    }

    @Override
    public double getY() {
        return pos.y();
    }

    @Override
    public String getDefaultName() {
        return "Pipe";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String newName) {
        name = newName;
    }

    @Override
    public void beginStep() {

    }

    @Override
    public void step() {

    }

    @Override
    public void endStep() {

    }

    @Override
    public void start() {
        // Outside editing mode this is the only place that builds the strips.
        updateRenderable();
    }

}
