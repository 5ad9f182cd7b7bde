/*
 * Editor rectangle whose stored position is one corner and whose scale vector gives its signed
 * width and height, so a negative scale extends it left or up from that corner. getTopLeft and
 * getBottomRight turn this into an axis-aligned box, which the AABB2D bounds getters read. It
 * draws as a translucent randomly coloured square, sized by scale, at the interpolated position,
 * and it hides itself when started. Depth is a property whose listener forwards changes to
 * setDepth.
 */
package fenlanix.entity;

import bogus.core.BogusCore;

import mini.bossmulti.AABB2D;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.editor2d.AsButton;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class PlaceableRectangle extends FenlanixEntityPosD.FenlanixEntityVXD<V2D> implements Placeable2D, Scaleable2D, Startable2D, AABB2D
{
    public final V2D scale = new V2D(1.0, 1.0);
    public final Property<ColorF> color = new Property<>(computeRandomGhostColor());
    public final Property<Integer> depth;

    public PlaceableRectangle(InstanceList list, V2D pos, int depth)
    {
        super(list, depth, pos);

        // The listener applies the new depth to the entity and returns whatever getDepth then
        // reports.
        this.depth = new Property<>((Property.On<Integer>) (p, o, n) ->
        {
            setDepth(n);
            return getDepth();

        }, depth);
    }

    @AsButton
    public void randomizeColor()
    {
        color.set(computeRandomGhostColor());
    }

    public V2D getTopLeft()
    {
        // With non-negative scale the stored position already is the top-left, and it is returned
        // uncopied, so callers must clone before mutating, as getBottomRight does.
        if (scale.p[0] >= 0.0 && scale.p[1] >= 0.0)
            return state.pos;

        // Example: pos (10,10) and scale (-4,3) give a top-left of (6,10), because only the x
        // scale is negative.
        final V2D result = state.pos.clone();
        if (scale.p[0] < 0.0) result.add(scale.p[0], 0.0);
        if (scale.p[1] < 0.0) result.add(0.0, scale.p[1]);

        return result;
    }

    public V2D getBottomRight()
    {
        final V2D topLeft = getTopLeft().clone();
        // Continuing the example, adding |-4| and |3| to (6,10) gives a bottom-right of (10,13).
        return topLeft.add(Math.abs(scale.x()), Math.abs(scale.y()));
    }

    @Override
    public double getMinX()
    {
        return getTopLeft().x();
    }

    @Override
    public double getMaxX()
    {
        return getBottomRight().x();
    }

    @Override
    public double getMinY()
    {
        return getTopLeft().y();
    }

    @Override
    public double getMaxY()
    {
        return getBottomRight().y();
    }

    public void step()
    {
    }

    @Override
    public void start()
    {
        setVisible(false);
    }

    public void setScale(float newXScale, float newYScale, boolean tentative)
    {
        scale.set(newXScale, newYScale);
    }

    public float getXScale()
    {
        return (float) scale.x();
    }

    public float getYScale()
    {
        return (float) scale.y();
    }

    private static ColorF computeRandomGhostColor()
    {
        // A random hue at full saturation and brightness, with alpha 0.5 so the rectangle is half
        // transparent.
        return ColorF.hsba((float) Math.random(), 1.0f, 1.0f, 0.5f);
    }

    public void renderLerped(EntityStatePosD<V2D> lerped)
    {
        final MatrixStack mvm = BogusCore.egl.modelviewMatrix();

        mvm.push();
        {
            mvm.translated(lerped.pos.x(), lerped.pos.y(), 0.0);
            // Scaling comes after the translation, so the square is sized by scale from the
            // interpolated position rather than from state.pos.
            mvm.scaled(scale.x(), scale.y(), 1.0);

            BogusCore.egl.disableTexture();
            BogusCore.egl.setColor(color.get());
            BogusCore.egl.nwSquare.render();
        }
        mvm.pop();
    }

}
