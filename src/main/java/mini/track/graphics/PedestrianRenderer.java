/*
 * Draws every on-screen pedestrian each frame and, after each step, hands the nearest ones'
 * positions to BallRepeller. endStep first rebuilds the set of up to 24 pedestrians nearest the
 * player's camera, then repels them. render works in three passes that share that set: flat
 * silhouette quads for all other pedestrians, batched into one immediate-mode draw; shadow squares
 * under the nearby ones; and full 3D bodies for the nearby ones, each with a seed-chosen feature
 * model, palette offset and eyes. Every GL state change in render falls between pushAttribs and
 * popAttribs.
 */
package mini.track.graphics;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import mini.track.Track;
import mini.track.Truck;
import mini.track.entities.Pedestrian;
import mini.track.util.BallRepeller;
import mini.track.util.OnScreenTester;

import owg.util.Calc;
import owg.util.data.IOrderHashSet;
import owg.util.data.Pair;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

/**
 * TODO This should not call into Track.track()
 */
public class PedestrianRenderer extends EntityBase implements Ephemeral
{
    public PedestrianRenderer(InstanceList instanceList, int depth)
    {
        super(instanceList, depth);
    }

    @Override public void beginStep() {}

    @Override
    public void step()
    {
    }

    @Override
    public void endStep()
    {
        // Refreshing the set first means the repel pass below works on this step's nearest
        // pedestrians.
        updateNearbyPedestrians();
        repelNearbyPedestrians();
    }

    /**
     * Copies the nearby positions into the reused balls list and calls BallRepeller.repel with a
     * second argument that cycles each step: 0.1 + repelUnit * 1.9, so repelUnit 0 gives 0.1, 0.5
     * gives 1.05 and 0.9 gives 1.81.
     */
    private void repelNearbyPedestrians()
    {
        // With no nearby pedestrians nothing is repelled and repelUnit does not advance.
        if(nearbyPedestrians.isEmpty()) return;
        balls.clear();

        for(Pedestrian pedestrian : nearbyPedestrians)
            balls.add(pedestrian.pos);

        BallRepeller.repel(balls, 0.1 + repelUnit * 1.9);

        // Advances by 0.1 and wraps below 1, so the argument repeats roughly every ten steps;
        // float rounding makes the exact wrap point inexact.
        repelUnit = (repelUnit + (float)(0.1)) % 1;
    }

    /**
     * Scratch list reused every step; it holds the pedestrians' own position objects, not copies.
     */
    private final List<V3D> balls = new ArrayList<>();

    /**
     * Phase in [0, 1) that varies the repel argument from step to step.
     */
    private float repelUnit;

    /**
     * Loads an OBJ model through BogusCore.egl with its own materials switched off; render binds
     * the palette texture and texture matrix before drawing these.
     */
    private static ObjModel getPedestrianModel(File file)
    {
        ObjModel model = ObjModel.get(BogusCore.egl, file, null, null);
        model.useMaterials = false;
        return model;
    }

    /**
     * Feature models, one of which getFeatureModel picks per pedestrian; all are loaded when the
     * renderer is constructed.
     */
    private final ObjModel hat = getPedestrianModel(Track.getModelFile("pedestrian hat.obj"));

    private final ObjModel hair = getPedestrianModel(Track.getModelFile("pedestrian hair.obj"));

    private final ObjModel turd = getPedestrianModel(Track.getModelFile("pedestrian turd.obj"));

    private final ObjModel horns = getPedestrianModel(Track.getModelFile("pedestrian horns.obj"));

    /**
     * Drawn on every nearby pedestrian after its feature model, once the texture matrix has been
     * restored.
     */
    private final ObjModel eyes = getPedestrianModel(
            Track.getModelFile("pedestrian eyes.obj"));

    /**
     * Emits one quad as two separate triangles for GL_TRIANGLES, (x00, x10, x01) and (x01, x10,
     * x11), with each corner carrying the texture coordinate of its position, so the 00 corner
     * gets (0, 0) and the 11 corner gets (1, 1).
     */
    private static void addTriangleStripQuad(ImmediateModeWrapper<GL3> im,
            double x00, double y00, double z00,
            double x10, double y10, double z10,
            double x01, double y01, double z01,
            double x11, double y11, double z11)
    {
        // x0y0
        im.glTexCoord2f(0, 0);
        im.glVertex3d(x00, y00, z00);
        // x1y0
        im.glTexCoord2f(1, 0);
        im.glVertex3d(x10, y10, z10);
        // x0y1
        for(int vertex = 0; vertex < 2; ++vertex)
        {
            // The x0y1 corner closes the first triangle and opens the second, so it is sent twice.
            im.glTexCoord2f(0, 1);
            im.glVertex3d(x01, y01, z01);
        }
        // x1y0
        im.glTexCoord2f(1, 0);
        im.glVertex3d(x10, y10, z10);
        // x1y1
        im.glTexCoord2f(1, 1);
        im.glVertex3d(x11, y11, z11);
    }

    /**
     * Array form of addTriangleStripQuad; elements 0, 1 and 2 of each argument are read as x, y
     * and z.
     */
    public static void addTrianglesQuad(ImmediateModeWrapper<GL3> im,
            float[] x0y0z0,
            float[] x1y0z0,
            float[] x0y1z1,
            float[] x1y1z1)
    {
        addTriangleStripQuad(im,
                x0y0z0[0], x0y0z0[1], x0y0z0[2],
                x1y0z0[0], x1y0z0[1], x1y0z0[2],
                x0y1z1[0], x0y1z1[1], x0y1z1[2],
                x1y1z1[0], x1y1z1[1], x1y1z1[2]);
    }

    /**
     * Copies the first three elements of v into fill, transforms fill in place by the stack's
     * current matrix and returns it, leaving v, a shared constant, untouched.
     */
    private static float[] transformTo(MatrixStack stack, float[] v, float[] fill)
    {
        System.arraycopy(v, 0, fill, 0, 3);
        stack.transform(fill);
        return fill;
    }

    /**
     * Up to 24 pedestrians nearest the camera, added nearest first; rebuilt by
     * updateNearbyPedestrians and read by the repel step and by every render pass.
     */
    private IOrderHashSet<Pedestrian> nearbyPedestrians = new IOrderHashSet<>();

    /**
     * Silhouette bounds in a pedestrian's local frame: 4.22 units wide across x and spanning z
     * from 0 to 4.5 at y 0, so the quad stands upright.
     */
    private static final float SILHOUETTE_X0 = -2.11f;

    private static final float SILHOUETTE_X1 = +2.11f;

    private static final float SILHOUETTE_Z0 = 4.5f;

    private static final float SILHOUETTE_Z1 = 0;

    private void updateNearbyPedestrians()
    {
        Truck playerTruck = Track.track().player; //todo depend on instanceList pool if possible
        // Returns without clearing when there is no player, so the previous set stays in use.
        if(playerTruck == null) return;

        nearbyPedestrians.clear();

        final V3D cam = Track.track().player.trackCamera.getV3DPos();
        // Keeps pedestrians whose squared distance is below 256 * 256, that is within 256 units of
        // the camera, sorts them nearest first, takes at most 24 and appends them into the cleared
        // set itself.
        Track.track().list().getInstances(Pedestrian.class).stream()
                .map(p -> Pair.pair(p, cam.sqDistance(p.pos)))
                .filter(p -> p.b < 256 * 256)
                .sorted(Comparator.comparingDouble(o -> o.b))
                .map(p -> p.a)
                .limit(24)
                .sequential()
                .collect(Collectors.toCollection(() -> nearbyPedestrians));
    }

    /**
     * Corners of the silhouette quad, transformed per pedestrian in render.
     */
    private static final float[] SILHOUETTE_X0Z0 = { SILHOUETTE_X0, 0, SILHOUETTE_Z0 };

    private static final float[] SILHOUETTE_X1Z0 = { SILHOUETTE_X1, 0, SILHOUETTE_Z0 };

    private static final float[] SILHOUETTE_X0Z1 = { SILHOUETTE_X0, 0, SILHOUETTE_Z1 };

    private static final float[] SILHOUETTE_X1Z1 = { SILHOUETTE_X1, 0, SILHOUETTE_Z1 };

    /**
     * Scratch matrix reset to identity for each silhouette, so the transformed corners carry only
     * that pedestrian's own placement.
     */
    private final MatrixStack workingMatrix = new MatrixStack(1,
            PedestrianRenderer.class.getSimpleName() + " work");

    /**
     * Four separate output buffers because all four transformed corners are passed to
     * addTrianglesQuad at once; sharing one would make every corner equal to the last one
     * transformed.
     */
    private static final float[] WORKING_ARRAY0 = { 0, 0, 0 };

    private static final float[] WORKING_ARRAY1 = { 0, 0, 0 };

    private static final float[] WORKING_ARRAY2 = { 0, 0, 0 };

    private static final float[] WORKING_ARRAY3 = { 0, 0, 0 };

    @Override
    public void render()
    {
        MatrixStack mvm = BogusCore.egl.modelviewMatrix();
        MatrixStack txm = BogusCore.egl.textureMatrix();

        // Saves all attributes so every state change below is undone by popAttribs at the end.
        BogusCore.egl.pushAttribs(-1);

        BogusCore.egl.useDefaultProgram();
        // A 0.03 alpha threshold discards the transparent texels around the silhouette; culling is
        // off so the quad shows from either side.
        BogusCore.egl.setAlphaTestEnabled(true);
        BogusCore.egl.setAlphaTestThreshold(0.03f);

        BogusCore.egl.setCullFaceEnabled(false);
        BogusCore.egl.setColor(ColorF.WHITE);
        BogusCore.egl.setBlendMode(BlendMode.REPLACE);

        final Tex pedestrianSilhouette = TextureLib.tex("pedestrian silhouette");
        pedestrianSilhouette.setRepeating(BogusCore.egl, false, false);
        BogusCore.egl.enableTexture2D(pedestrianSilhouette, 0);

        ImmediateModeWrapper<GL3> silhouetteIm = BogusCore.egl.immediateMode();

        silhouetteIm.glBegin(false, GL3.GL_TRIANGLES, 3, false, 0, 2);

        // Pass one: silhouettes for every on-screen pedestrian outside the nearby set, all batched
        // into one draw.
        for(final Pedestrian pedestrian : Track.track().list().getInstances(Pedestrian.class))
        {
            if(nearbyPedestrians.contains(pedestrian)) continue;

            if(!isOnScreen(pedestrian)) continue;

            workingMatrix.identity();
            // Each corner goes through the same hop, facing and tilt transform that the full model
            // gets.
            PedestrianRenderer.transformModelviewMatrix(pedestrian, workingMatrix);

            addTrianglesQuad(silhouetteIm,
                    transformTo(workingMatrix, SILHOUETTE_X0Z0, WORKING_ARRAY0),
                    transformTo(workingMatrix, SILHOUETTE_X1Z0, WORKING_ARRAY1),
                    transformTo(workingMatrix, SILHOUETTE_X0Z1, WORKING_ARRAY2),
                    transformTo(workingMatrix, SILHOUETTE_X1Z1, WORKING_ARRAY3));
        }

        silhouetteIm.glEnd();

        // Pass two: shadows are drawn without writing depth so they hide nothing drawn after them,
        // and are multiplied onto the scene with 0.1 alpha.
        BogusCore.egl.setDepthMask(false);

        BogusCore.egl.setAlphaTestEnabled(false);
        BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(0.1f));
        BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
        BogusCore.egl.enableTexture2D(TextureLib.tex("shadow"), 0);

        ImmediateModeWrapper<GL3> shadowIm = BogusCore.egl.immediateMode();

        shadowIm.glBegin(false, GL3.GL_TRIANGLES, 3, false, 0, 2);

        for(final Pedestrian pedestrian : nearbyPedestrians)
        {
            if(!isOnScreen(pedestrian)) continue;

            // A 3.5-unit square centred on the pedestrian and raised 0.2 in z; for a pedestrian at
            // (10, 20, 0) the corners run from (8.25, 18.25) to (11.75, 21.75) at z 0.2.
            final double x0 = pedestrian.pos.x() - 1.75d;
            final double x1 = pedestrian.pos.x() + 1.75d;
            final double y0 = pedestrian.pos.y() - 1.75d;
            final double y1 = pedestrian.pos.y() + 1.75d;
            final double z = pedestrian.pos.z() + 0.2d;

            addTriangleStripQuad(shadowIm, x0, y0, z, x1, y0, z, x0, y1, z, x1, y1, z);
        }

        shadowIm.glEnd();

        // Pass three: full models with culling and depth writes back on and the palette texture
        // bound.
        BogusCore.egl.setCullFaceEnabled(true);
        BogusCore.egl.setDepthMask(true);
        BogusCore.egl.setBlendMode(BlendMode.REPLACE);
        BogusCore.egl.setColor(ColorF.WHITE);
        BogusCore.egl.enableTexture2D(TextureLib.tex("pedestrian palette"), 0);

        for(final Pedestrian pedestrian : nearbyPedestrians)
        {
            if(!isOnScreen(pedestrian)) continue;

            // The modelview push spans both the feature model and the eyes; the texture push spans
            // only the feature model.
            mvm.push();
            PedestrianRenderer.transformModelviewMatrix(pedestrian, mvm);

            txm.push();
            PedestrianRenderer.transformTextureMatrix(pedestrian, txm);

            getFeatureModel(pedestrian).render();

            // Popped before the eyes so they use the palette without this pedestrian's offset and
            // scale.
            txm.pop();

            eyes.render();

            mvm.pop();
        }

        BogusCore.egl.popAttribs();
    }

    private static boolean isOnScreen(final Pedestrian pedestrian)
    {
        final V3D pos = pedestrian.pos;
        // Tests a 4 by 4 box around the pedestrian in x and y.
        return OnScreenTester.isOnScreen(pos.x() - 2, pos.y() - 2, pos.x() + 2, pos.y() + 2);
    }

    /**
     * Appends the pedestrian's placement to mvm: a hop, a turn to its facing angle and a tilt.
     * waddle is the cosine of seed % 32 plus waddleUnit full turns, or 0 when waddleUnit is 0, and
     * the hop is waddle squared times 1.25; with seed 0 and waddleUnit 0.5 the cosine is -1, so
     * the model lifts 1.25 and tilts by -0.1, while at waddleUnit 0.25 the cosine is 0 and neither
     * happens.
     */
    private static void transformModelviewMatrix(final Pedestrian pedestrian, final MatrixStack mvm)
    {
        final float waddle = pedestrian.waddleUnit
                == 0 ? 0 : Calc.fastCos(
                (pedestrian.seed % 32) + pedestrian.waddleUnit * 2 * (float) Math.PI);

        final double y = Math.pow(waddle, 2);

        mvm.translated(pedestrian.pos.x(), pedestrian.pos.y(), pedestrian.pos.z() + y * 1.25);

        mvm.rotatef(pedestrian.facingAngle - (float) Math.PI / 2, 0, 0, -1);

        mvm.rotatef(waddle * 0.1f, 0, 1, 0);
    }

    /**
     * Absolute seed modulo 4 selects 0 hair, 1 hat, 2 turd, otherwise horns; seed 7 gives horns
     * and seed -6 gives turd.
     */
    private ObjModel getFeatureModel(final Pedestrian pedestrian)
    {
        switch(Math.abs(pedestrian.seed) % 4)
        {
            case 0:
                return hair;
            case 1:
                return hat;
            case 2:
                return turd;
            default:
                return horns;
        }
    }

    /**
     * Gives each pedestrian its own slice of the palette: a shift of (seed % 16) / 16 and a scale
     * of 1 plus (seed & 0xF0F0) % 17, which is 1 to 17. For seed 0x1234 the shift is 4 / 16 = 0.25
     * and the masked value 0x1030 = 4144 leaves 13, so the scale is 14; a negative seed gives a
     * negative shift.
     */
    private static void transformTextureMatrix(final Pedestrian pedestrian, final MatrixStack txm)
    {
        final int textureOffsetIndex = pedestrian.seed % 16;

        txm.translatef(textureOffsetIndex / 16f, 0, 0);

        final int textureScale = 1 + ((pedestrian.seed & 0xF0F0) % 17);

        txm.scalef(textureScale, 1, 1);
    }
}
