/*
 * Implements a floor button. start resolves a Flag from the static value named by
 * fullyQualifiedFlagName. step raises that flag when the player comes close enough. render picks
 * the pressed or unpressed model from the flag's state, and the editor scale sets the radius.
 */
package mini.track.placeable;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.entity.FenlanixEntity;

import mini.track.Track;
import mini.track.util.StaticValueProvider;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.ObjModel;

import world.Flag;

public class PlaceableButton extends FenlanixEntity implements Placeable2D, Scaleable2D, Startable2D {
    public final V3D pos;
    public final Property<Double> z;
    public final Property<String> fullyQualifiedFlagName =
            new Property<>("mini.track.TrackSpawner.boringRevealButtonPressed");

    private Flag flag;

    public PlaceableButton(InstanceList list, V2D pos) {
        super(list, Track.OPAQUE_OBJECTS_DEPTH);
        this.pos = pos.asV3D();
        // Changing z moves the stored 3D position's height. A null value is ignored.
        this.z = new Property<>((param, oldValue, newValue) -> {
            if (newValue != null) {
                this.pos.z(newValue);
            }
            return newValue;
        }, 0.);
    }

    @Override
    public void beginStep() {
    }

    @Override
    public void step() {
        // Once the flag is present, checking stops, so the sound plays once per raise. A missing
        // flag or player also skips the check.
        if (flag == null || flag.isPresent() || Track.track().player == null) {
            return;
        }

        V2D playerPos = Track.track().player.pos;
        // The check uses only the ground-plane distance against the player radius plus three
        // quarters of this radius. For example, a player radius of 4 and a button radius of 8
        // trigger below 10 units.
        if (Calc.dist(playerPos.x(), playerPos.y(), pos.x(), pos.y()) < Track.track().player.radius + radius * 0.75f) {
            flag.add();
            // The last argument varies randomly between 0.9 and 1.1 on each press.
            Audio.play("button press", null, 0.8, null, 0.9 + Math.random() * 0.2);
        }
    }

    @Override
    public void render() {
        ObjModel objModel = (showPressed())
                ? Track.track().buttonPressedModel
                : Track.track().buttonUnpressedModel;

        MatrixStack mvm = BogusCore.egl.modelviewMatrix();
        mvm.push();
        mvm.translated(pos.x(), pos.y(), pos.z());
        // Scales uniformly by the radius, so the model size follows the editor scale.
        mvm.scalef(radius, radius, radius);
        objModel.render();
        mvm.pop();
    }

    private boolean showPressed() {
        if (flag != null && flag.isPresent()) {
            return true;
        }
        return false;
    }

    @Override
    public void start() {
        try {
            this.flag = StaticValueProvider.getStaticValue(Flag.class, fullyQualifiedFlagName.get());
        } catch (Exception e) {
            System.err.println("Failed to get Flag for " + fullyQualifiedFlagName.get() + ":");
            e.printStackTrace();
        }
    }

    @Override
    public void setLocation(double x, double y, boolean tentative) {
        pos.x(x);
        pos.y(y);
    }

    @Override
    public double getX() {
        return pos.x();
    }

    @Override
    public double getY() {
        return pos.y();
    }

    public float radius = 8;

    @Override
    public void setScale(float newXScale, float newYScale, boolean tentative) {
        // Only the x scale is used, and both getters report the radius.
        radius = newXScale;
    }

    @Override
    public float getXScale() {
        return radius;
    }

    @Override
    public float getYScale() {
        return radius;
    }
}
