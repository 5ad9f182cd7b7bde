/*
 * Draws a still sprite of a cafe patron, whose texture is picked from a random appearance index
 * chosen when the object is built. Position, angle and scale come from the interpolated state
 * handed to renderLerped. The editor changes angle and scale through the Rotateable2D and
 * Scaleable2D setters. Because step does nothing, the sprite only changes when those setters are
 * called.
 */
package loc.cafe.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosF;
import fenlanix.entity.FenlanixEntityPosF;

import loc.cafe.Cafe;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;

/**
 * A randomly-rendered sprite, used to show ambient patrons in the cafe
 */
public class AmbientPatron extends FenlanixEntityPosF<V2F, AmbientPatron.State> implements Placeable2D, Rotateable2D, Scaleable2D
{
    /**
     * Adds rotation and a per-axis scale to the position state. The default scale of 32 by 32 is
     * multiplied onto the unit quad in renderLerped, so a new patron is drawn 32 world units wide
     * and tall.
     */
    public static class State extends EntityStatePosF<V2F> {
        public float angle;
        public V2F scale = new V2F(32.0f, 32.0f);

        /**
         * @param pos defines the initial position of this state
         */
        public State(final V2F pos)
        {
            super(pos);
        }
    }

    /**
     * nextInt(256) yields an index from 0 to 255 inclusive. It is drawn once per instance and
     * passed to getAmbientPatronTexture on every render.
     */
    private final Property<Integer> appearance = new Property<>(random.nextInt(256));

    /**
     * Does nothing, so the state never advances on its own and lerped values stay put between
     * setter calls.
     */
    @Override
    public void step()
    {
        return;
    }

    @Override
    public void renderLerped(final State lerped)
    {
        final MatrixStack mvm = BogusCore.egl.modelviewMatrix();
        mvm.push();
        mvm.translatef(lerped.pos.x(), lerped.pos.y(), 0);
        // The stored angle is negated, so the sprite turns in the opposite sense to the sign of
        // angle.
        mvm.rotatef(-lerped.angle, 0, 0, 1);
        mvm.scalef(lerped.scale.x(), lerped.scale.y(), 1);
        // This runs after scaling, so the offset is in scaled units: with the default 32 by 32
        // scale, the quad moves 16 units in x and 32 units in y before drawing.
        mvm.translatef(-0.5f, -1, 0);

        final Tex texture = Cafe.instance(Cafe.class).getAmbientPatronTexture(appearance.get());
        BogusCore.egl.enableTexture2D(texture, 0);
        BogusCore.egl.setColor(ColorF.WHITE);
        BogusCore.egl.nwSquare.render();

        mvm.pop();
    }


    public AmbientPatron(final InstanceList list, final V2D pos, final int depth)
    {
        super(list, depth, new AmbientPatron.State(pos.asV2F()));
        return;
    }

    @Override
    public void setScale(final float newXScale, final float newYScale, final boolean tentative)
    {
        // Both prev and state are written, so the two ends of the interpolation are equal and no
        // frame blends from the old scale. The tentative flag is ignored.
        prev.scale.set(newXScale, newYScale);
        state.scale.set(newXScale, newYScale);
        return;
    }

    @Override
    public float getXScale()
    {
        return state.scale.x();
    }

    @Override
    public float getYScale()
    {
        return state.scale.y();
    }

    @Override
    public float getAngle()
    {
        return state.angle;
    }

    @Override
    public void setAngle(final float newAngle, final boolean tentative)
    {
        // The angle is written to both prev and state for the same reason as in setScale, so a
        // rotation made in the editor shows at once with no lerp.
        this.prev.angle = newAngle;
        this.state.angle = newAngle;
        return;
    }


}
