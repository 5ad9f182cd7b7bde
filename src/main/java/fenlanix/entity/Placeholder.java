/*
 * Abstract editor marker with a position, scale, rotation and name that is meant to be seen only
 * while editing. start marks it as started and hides it, and asserts in render and in each setter
 * require that nothing changes after that point. render builds a translate, rotate and scale on
 * the model-view stack and hands drawing to the subclass's renderImpl. The step hooks are final
 * and empty, so subclasses cannot add per-step behaviour.
 */
package fenlanix.entity;

import bogus.core.BogusCore;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;

public abstract class Placeholder extends EntityBase implements Placeable2D, Startable2D
{
    private final Property<Integer> depth;
    private final V2D pos;
    private final V2F scale;
    private float angle;

    public Placeholder(InstanceList list, V2D pos, V2F scale, float angle, int depth)
    {
        super(list, depth);

        this.pos = pos;
        this.scale = scale;
        this.angle = angle;

        // The listener applies the new depth to the entity and returns whatever getDepth then
        // reports.
        this.depth = new Property<>((Property.On<Integer>) (p, o, n) ->
        {
            setDepth(n);
            return getDepth();

        }, depth);
    }

    public void render()
    {
        // Checked only when assertions are enabled; after start the entity is hidden.
        assert !started;

        final MatrixStack mvm = BogusCore.egl.modelviewMatrix();

        mvm.push();
        {
            mvm.translated(pos.x(), pos.y(), 0.0);
            // The angle is negated before the rotation about z, so a positive angle turns opposite
            // to the rotatef sign.
            mvm.rotatef(-angle, 0.0f, 0.0f, 1.0f);
            mvm.scalef(scale.x(), scale.y(), 1.0f);

            // renderImpl draws in local coordinates, and the pop afterwards restores the matrix
            // for other entities.
            renderImpl();
        }
        mvm.pop();
    }

    protected abstract void renderImpl();

    /**
     * Set by start and never cleared here, so once it is set the asserted setters reject every
     * further change.
     */
    private boolean started = false;

    public void start()
    {
        started = true;
        setVisible(false);
    }

    public void setLocation(double x, double y, boolean tentative)
    {
        assert !started;
        pos.set(x, y);
    }

    public double getX()
    {
        return pos.x();
    }

    public double getY()
    {
        return pos.y();
    }

    private String name = null;

    public String getDefaultName()
    {
        return getClass().getSimpleName();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newName)
    {
        assert !started;
        this.name = newName;
    }

    public final void beginStep()
    {
    }

    public final void step()
    {
    }

    public final void endStep()
    {
    }

    public void setScale(float newXScale, float newYScale, boolean tentative)
    {
        assert !started;
        scale.set(newXScale, newYScale);
    }

    public float getXScale()
    {
        return scale.x();
    }

    public float getYScale()
    {
        return scale.y();
    }

    public float getAngle()
    {
        return angle;
    }

    public void setAngle(float newAngle, boolean tentative)
    {
        assert !started;
        angle = newAngle;
    }
}
