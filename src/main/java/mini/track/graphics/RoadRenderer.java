/*
 * Draws the road surface as one model built from every TrackSegment and Intersection, and
 * validates those pieces each step. makeDirty marks the model stale, and the next render disposes
 * the old model and rebuilds it before drawing. The model begins null and isDirty false, so
 * nothing is drawn until makeDirty is first called.
 */
package mini.track.graphics;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import mini.track.Track;
import mini.track.placeable.Intersection;
import mini.track.placeable.TrackSegment;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.opengl.BlendMode;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;

public class RoadRenderer extends EntityBase implements Disposable
{
    public RoadRenderer(InstanceList instanceList, int depth)
    {
        super(instanceList, depth);
    }

    private HPRF model;

    /**
     * Each segment and then each intersection is applied to the same model, and end completes it.
     */
    private static HPRF createModel()
    {
        final HPRF model = BogusCore.egl.genModel("Road", false, false,
                GL3.GL_TRIANGLES, 3, false, 0, 2, 0);

        for(final TrackSegment trackSegment : Track.track().list()
                .getInstances(TrackSegment.class))
        {
            trackSegment.apply(model);
        }

        for(final Intersection intersection : Track.track().list().getInstances(Intersection.class))
        {
            intersection.apply(model);
        }

        model.end(BogusCore.egl);
        return model;
    }

    private boolean isDirty = false;

    public void makeDirty()
    {
        isDirty = true;
    }

    @Override
    public void render()
    {
        if(isDirty)
        {
            // The old model's resources are released before the replacement is built.
            disposeModel();
            this.model = createModel();
            isDirty = false;
        }

        if(model == null) return;

        BogusCore.egl.pushAttribs(1106L);

        BogusCore.egl.setBlendMode(BlendMode.REPLACE);
        BogusCore.egl.setAlphaTestEnabled(false);
        BogusCore.egl.setCullFaceEnabled(false);
        BogusCore.egl.enableTexture2D(TextureLib.tex("road and wall"), 0);

        model.render();

        BogusCore.egl.popAttribs();
    }

    @Override
    public void dispose(boolean isGLThread)
    {
        if(!isGLThread) return;
        disposeModel();
    }

    private void disposeModel()
    {
        // Does nothing without a model; setting model to null makes a second call do nothing too.
        if(model == null) return;
        model.dispose(BogusCore.egl);
        model = null;
    }

    @Override public void beginStep() {}

    @Override
    public void step()
    {
    }

    //todo this shouldn't call into Track
    @Override
    public void endStep()
    {
        for(final TrackSegment trackSegment : Track.track().list()
                .getInstances(TrackSegment.class))
        {
            trackSegment.validate(); //todo return true if changed, set dirty
        }

        for(final Intersection intersection : Track.track().list().getInstances(Intersection.class))
        {
            intersection.validate(); //todo changed, set dirty
        }
    }
}
