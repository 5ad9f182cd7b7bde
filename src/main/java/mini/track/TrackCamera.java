/*
 * Keeps a chase camera behind and above a Truck and turns it into view matrices for rendering and
 * audio. Each frame, beginStep saves the previous eye position, endStep updates a swing angle from
 * the truck's motion and eases the camera toward a point derived from the truck, then reports
 * position, orientation and per-frame velocity to Audio and rebuilds the projection and modelview
 * matrices. render copies those matrices into the GL state. When a CutsceneCamera is set, its eye
 * and center replace the chase camera's in the matrices, the audio report and the position
 * getters.
 */
package mini.track;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.EphemeralOwgEntity2D;
import mini.owg.OwgMinigame;
import mini.track.util.TrackDisplacementCalculator;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

public class TrackCamera extends EphemeralOwgEntity2D {
    public static double Z_OFFSET = 8.0;
    public static double H_OFFSET = 32.0;

    private Truck target;
    private V2D smoothSpeed;
    private V2D lastPos;

    public double z;
    public double lastZ;

    private V3D vx;
    private V3D vy;
    private V3D vz;

    private float relativeAngle;
    private byte turnDir;

    public TrackCamera(Truck target) {
        super(new V2D(), Integer.MAX_VALUE - 101);
        this.target = target;
        smoothSpeed = new V2D();

        // Smoothing 1 places the camera straight on its target point; lastPos and lastZ are copied
        // afterwards so the first frame's velocity sent to Audio is zero.
        snapPosition();

        lastPos = pos.clone();
        lastZ = z;
    }

    public void snapPosition() {
        derivePosition(1f);
    }

    /**
     * The look point leads the truck by smoothSpeed times 0.75/smoothing, so it is 0.75 × speed
     * when snapping and 7.5 × speed at the per-frame 0.1. It is offset by (-cos(a)·H_OFFSET,
     * sin(a)·H_OFFSET) with a = truck angle + relativeAngle; a = 0 gives (-32, 0). Height comes
     * from the track surface under the new position plus Z_OFFSET. A smoothing of 0 would divide
     * by zero; only 1 and 0.1 are passed.
     */
    private void derivePosition(float smoothing) {
        smoothSpeed.makeAverage(target.speed, smoothing);
        pos.makeAverage(target.pos.clone().
                add(smoothSpeed, 0.75/smoothing)
                .add(-Math.cos(target.angle + relativeAngle) * H_OFFSET,
                        Math.sin(target.angle + relativeAngle) * H_OFFSET), smoothing);
        z = TrackDisplacementCalculator.getZ((float)pos.x(), (float)pos.y()) + Z_OFFSET;
    }

    @Override
    public void beginStep() {
        lastPos.set(pos);
        lastZ = z;
    }

    @Override
    public void step() {
        super.step();
    }

    @Override
    public void endStep() {
        // da is the gap between the truck's facing and its direction of travel. Above a squared
        // speed of 1, a gap over 90° latches turnDir to the sign of da once, and it holds until
        // the gap drops back under 90°. At lower speeds turnDir keeps its value.
        double da = Calc.dirDiff(target.angle, Calc.dir(0, 0, target.speed.x(), target.speed.y()));
        if (target.speed.sqLen() > 1) {
            if (Math.abs(da) > Math.PI / 2) {
                if (turnDir == 0) turnDir = (byte)Math.signum(da);
            } else {
                turnDir = 0;
            }
        }

        // The swing moves π/30 per frame, so a full half turn takes 30 frames. Growth stops once
        // |relativeAngle| reaches π, possibly one step past it. Otherwise the angle returns toward
        // 0 and is clamped there, so it cannot flip sign.
        if (turnDir != 0) {
            if (Math.abs(relativeAngle) < Math.PI) relativeAngle += Math.PI*turnDir/30f;
        } else {
            if (relativeAngle > 0) {
                relativeAngle -= Math.PI/30f;
                if (relativeAngle <= 0) relativeAngle = 0;
            } else if (relativeAngle < 0) {
                relativeAngle += Math.PI/30f;
                if (relativeAngle >= 0) relativeAngle = 0;
            }
        }

        derivePosition(0.1f);

        // Builds a basis from the view direction. vy = Z × vx, and vz is then recomputed as vx ×
        // vy, so it stays perpendicular to vx when the view tilts up or down.
        vx = getV3DCenter().clone().sub(getV3DPos()).normalize();
        vz = V3D.Z.clone();
        vy = vz.createCross(vx).normalize();
        vz.setCross(vx, vy);

        // This is the displacement since beginStep, passed to Audio as the camera's velocity.
        V3D sp = new V3D(pos.p[0]-lastPos.p[0], pos.p[1]-lastPos.p[1], z-lastZ);
        V3D realPos = getV3DPos();
        Audio.setCameraOrientation(realPos.toDouble(),
                vx.toDouble(), vz.toDouble(), sp.toDouble());

        updateMatrices();
    }

    private void updateMatrices() {
        // Uses a 45° vertical field of view (π/4), the minigame window's aspect ratio, and near
        // and far planes of 1 and 65536.
        projectionMatrix.identity();
        projectionMatrix.perspective((float)Math.PI*0.25f,
                (float) OwgMinigame.instance().width() / OwgMinigame.instance().height(),
                1f, 64f * 1024f);

        modelviewMatrix.identity();
        // Mirrors x before the look-at, which reverses triangle winding; render culls GL_FRONT
        // faces.
        modelviewMatrix.scaled(-1.0, 1.0, 1.0);
        if (cutsceneCamera == null) {
            // Aims 3 units above the truck's z.
            modelviewMatrix.lookAt(
                    pos.asV3D().z(z),
                    target.pos.asV3D().z(target.z+3),
                    V3D.Z);
        }
        else {
            modelviewMatrix.lookAt(cutsceneCamera.eye, cutsceneCamera.center, cutsceneCamera.up);
        }
    }

    public V3D getV3DPos() {
        if (cutsceneCamera == null) return pos.asV3D().z(z);
        return cutsceneCamera.eye;
    }

    public V3D getV3DCenter() {
        if (cutsceneCamera == null) return target.pos.asV3D().z(target.z);
        return cutsceneCamera.center;
    }

    /**
     * getV2DPos hands back this one shared instance, which is overwritten on every call.
     */
    private final V2D v2dPos = new V2D();

    public V2D getV2DPos() {
        V3D v3dPos = getV3DPos();
        return v2dPos.set(v3dPos.x(), v3dPos.y());
    }

    private CutsceneCamera cutsceneCamera;

    public void usePlayCamera() {
        cutsceneCamera = null;
    }

    public CutsceneCamera createCutsceneCamera() {
        return new CutsceneCamera(this.getV3DPos(), this.getV3DCenter(), V3D.Z.clone());
    }

    public void useCutsceneCamera(CutsceneCamera cutsceneCamera) {
        this.cutsceneCamera = cutsceneCamera;
    }

    private final MatrixStack projectionMatrix = new MatrixStack(1, "Track camera projection");
    private final MatrixStack modelviewMatrix = new MatrixStack(1, "Track camera modelview");

    private final V3F tempVector = new V3F();

    /**
     * Both transforms act in place on the shared tempVector, so each call overwrites the vector
     * returned by the previous call. The result uses the matrices from the latest endStep.
     */
    public V3F getProjectedNdcScreenVector(float x, float y, float z) {
        tempVector.set(x, y, z);

        modelviewMatrix.transform(tempVector.p); // Camera space
        projectionMatrix.transform(tempVector.p); // NDC
        return tempVector;
    }

    @Override
    public void render() {
        MatrixStack proj = BogusCore.egl.projectionMatrix();
        proj.set(projectionMatrix.getArray());
        BogusCore.egl.clearScreen(ColorF.BOGUSBLUE);
        BogusCore.egl.setDepthFunc(515); // GL_LEQUAL
        BogusCore.egl.setDepthTestEnabled(true);
        MatrixStack mv = BogusCore.egl.modelviewMatrix();
        mv.set(modelviewMatrix.getArray());
        BogusCore.egl.setDepthMask(true);
        BogusCore.egl.setCullFaceEnabled(true);
        BogusCore.egl.setCullFace(1028); // GL_FRONT
    }
}
