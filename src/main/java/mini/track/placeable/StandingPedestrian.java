/*
 * Marks where a pedestrian should stand on the track: it draws a model only while editing is
 * enabled and does nothing on each step. When started, it spawns a Pedestrian at its position,
 * height and angle and then destroys itself, so only the spawned pedestrian remains.
 */
package mini.track.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.FenlanixEntityPosD;

import mini.track.Track;
import mini.track.entities.Pedestrian;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ObjModel;

public class StandingPedestrian
        extends FenlanixEntityPosD.FenlanixEntityVXD<V2D>
        implements Placeable2D, Rotateable2D, Startable2D {

    public final Property<Float> z = new Property<>(0f);

    public StandingPedestrian(InstanceList list, V2D pos) {
        super(list, Track.OPAQUE_OBJECTS_DEPTH, pos);
    }

    @Override
    public void step() {
    }

    @Override
    public void renderLerped(EntityStatePosD<V2D> lerped) {
        // Outside edit mode the marker is not drawn.
        if (!Track.track().editor.isEditingEnabled()) return;
        MatrixStack mvm = BogusCore.egl.modelviewMatrix();
        mvm.push();
        mvm.translated(lerped.pos.x(), lerped.pos.y(), z.get());
        // The model is turned a quarter turn less than the stored angle, about the same negative z
        // axis.
        mvm.rotatef(angle - (float) (Math.PI / 2), 0, 0, -1);
        model.render();
        mvm.pop();
    }

    private final ObjModel model = ObjModel.get(BogusCore.egl, Track.getModelFile("pedestrian hat.obj"), null, null);

    private float angle;

    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public void setAngle(float newAngle, boolean tentative) {
        this.angle = newAngle;
    }

    @Override
    public void start() {
        // The second argument is a random integer from -4096 to 5095.
        Pedestrian pedestrian = new Pedestrian(list, (int) (Math.random() * 9192) - 1024 * 4, state.pos.clone());
        pedestrian.pos.z(z.get());
        pedestrian.facingAngle = angle;
        // The marker removes itself once the spawned pedestrian takes its place.
        destroy();
    }

}
