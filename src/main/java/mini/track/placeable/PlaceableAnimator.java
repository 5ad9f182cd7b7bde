/*
 * Plays one skeletal animation for a set of referenced placeable models. Choosing a BVH file in
 * armatureName loads its armature at once. start hides this marker and hands that armature to
 * every referenced model. Each step advances a looping frame counter and, unless skipped, poses
 * the armature and makes each model follow it. render draws only an editor icon.
 */
package mini.track.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.FenlanixEntity;
import fenlanix.entity.Touchable16;
import fenlanix.util.PassThroughStringProcessor;

import java.io.File;

import mini.track.Track;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.SP;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.referencing.ReferenceSet;
import owg.util.euclidian.V2D;
import owg.util.opengl.Armature;
import owg.util.opengl.TextureLib;

public class PlaceableAnimator extends FenlanixEntity
        implements Placeable2D, PropertyModifier<Object>, Startable2D, Touchable16 {
    public final V2D pos;

    public enum AnimateWhen {
        ALWAYS,
        LESS_FREQUENTLY_WHEN_FAR_FROM_PLAYER
    }

    /**
     * Only .bvh files found recursively under the animations folder are offered, and null is
     * allowed.
     */
    @SP.AllowNull @SP.Filter(".*\\.bvh") @SP.FileList(fileTypes = SP.FileList.FileTypes.FILES,
            folder = "animations",
            stringProcessor = PassThroughStringProcessor.class,
            recursive = true)
    public final Property<String> armatureName = new Property<>(this, String.class, null);

    public final Property<AnimateWhen> animateWhen = new Property<>(this, AnimateWhen.class, AnimateWhen.LESS_FREQUENTLY_WHEN_FAR_FROM_PLAYER);

    public final ReferenceSet<PlaceableModel> placeableModels =
            new ReferenceSet<>(PlaceableModel.class);

    /**
     * With start and end both 0, the range is empty, so the frame just grows by frameSpeed each
     * step without wrapping.
     */
    public final Property<Integer> startFrame = new Property<>(0);
    public final Property<Integer> endFrame = new Property<>(0);
    /**
     * Setting this also resets the running frame, through parameterModification.
     */
    public final Property<Float> initialFrame = new Property<>(this, Float.class, 0f);
    public final Property<Float> frameSpeed = new Property<>(1f);
    private float currentFrame;

    /**
     * Advances by speed and wraps into [minimum, maximumExclusive). For example, with range 0 to
     * 10 and speed 1.5, frame 9 becomes 10.5, which wraps to 0.5. An empty or inverted range
     * returns the raw sum with no wrapping. The loops run only for a positive length.
     */
    private static float getNextFrame(float currentFrame, float speed, float minimumFrame, float maximumExclusiveFrame) {
        currentFrame += speed;
        float length = maximumExclusiveFrame - minimumFrame;
        if (length <= 0f) {
            return currentFrame;
        }
        while (currentFrame >= maximumExclusiveFrame) {
            currentFrame -= length;
        }
        while (currentFrame < minimumFrame) {
            currentFrame += length;
        }
        return currentFrame;
    }

    private Armature armature;
    public PlaceableAnimator(InstanceList list, V2D pos) {
        super(list);
        this.pos = pos;
    }

    @Override
    public Object parameterModification(PropertyImmutable<?> param, Object oldValue, Object newValue) {
        // A null name leaves the previously loaded armature in place.
        if (param == armatureName && newValue != null) {
            File armatureFile = Track.getArmatureFile((String) newValue);
            armature = Armature.get(armatureFile);
        }
        else if (param == initialFrame) {
            // The Object value is unboxed as Float, so this property must hold a Float.
            currentFrame = (float) newValue;
        }
        return newValue;
    }

    @Override
    public void start() {
        setVisible(false);

        // Runs once at start. A model referenced later does not receive the armature.
        for (PlaceableModel placeableModel : placeableModels) {
            placeableModel.setArmature(armature);
        }
    }

    @Override
    public void beginStep() {
    }

    @Override
    public void step() {
        // The frame advances before the distance check, so skipped steps still keep the
        // animation's timing and only drop poses.
        currentFrame = getNextFrame(currentFrame, frameSpeed.get(), startFrame.get(), endFrame.get());

        if (animateWhen.get() == AnimateWhen.LESS_FREQUENTLY_WHEN_FAR_FROM_PLAYER) {
            // Posing is skipped when the track's fourstage value is nonzero and the camera lies
            // more than 128 units from this marker. With fourstage at 0, every step poses.
            if ((Track.track().fourstage != 0)
                    && (pos.distance(Track.track().player.trackCamera.getV2DPos()) > 128f)) {
                return;
            }
        }

        if (armature == null) {
            return;
        }

        // The fractional frame is truncated, so 3.7 shows frame 3.
        armature.computeFrame((int) currentFrame, 1.0f, false);

        for (PlaceableModel placeableModel : placeableModels) {
            placeableModel.updateModelToArmature();
        }
    }

    @Override
    public void setLocation(double x, double y, boolean tentative) {
        pos.set(x, y);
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
    public void render() {
        BogusCore.egl.enableTexture2D(TextureLib.tex("bone animator"), 0);
        BogusCore.egl.unitSquare.render(pos, 8);
    }
}
