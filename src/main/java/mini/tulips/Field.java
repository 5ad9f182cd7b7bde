/*
 * Renders a field of tulips, drifting petals, a heightmapped terrain and a rotating cloud dome
 * around the entity held in bobuck. Whenever the camera position changes, render asks getTrapezoid
 * for the ground area the camera sees. fillTulips scanline-fills that area on a 160×160 grid and
 * writes one jittered, height-displaced position per covered cell into a float texture. The tulip
 * shader reads that texture to draw the tulips as instances. step advances the tulip animation,
 * the clouds and the wind, which eases toward a goal that a repeating alarm re-picks, and it moves
 * the petals. bobuck and drummer must be assigned before render runs.
 */
package mini.tulips;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.GLBuffers;

import java.nio.FloatBuffer;
import java.util.Arrays;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.Armature;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Field extends MinEntity implements Disposable {

    /**
     * getDisplacement reads heightmap's pixel bytes on the CPU as well as binding it for the
     * terrain shader.
     */
    private final Tex heightmap = TextureLib.tex("heightmap"), tulipTerrain = TextureLib.tex("tulipTerrain"), grassTerrain = TextureLib.tex("grassTerrain"),
            noise = TextureLib.tex("noise");
    private final static float[] SHADOW_COLOR = new ColorF("#376182").getFloat();
    private final Tulips tulips;
    /**
     * Holds two slots filled through registerTrampler; render skips the trample uniforms for any
     * slot still null.
     */
    private final Trampler[] tramplers = new Trampler[2];

    /**
     * Only indices 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
     */
    public void registerTrampler(int index, Trampler t) {
        tramplers[index] = t;
    }

    public Bobuck bobuck;
    public Drummer drummer;
    /**
     * wind is the value in use and goal is its target; step moves wind toward goal a little each
     * step.
     */
    private V3F wind;
    private V3F goal;

    public Field() {
        super(new V2D());
        tulipTerrain.setRepeating(BogusCore.egl, true, true);
        grassTerrain.setRepeating(BogusCore.egl, true, true);
        heightmap.setRepeating(BogusCore.egl, true, true);
        heightmap.setFiltering(BogusCore.egl, true, true);
        tulips = Tulips.instance(Tulips.class);
        // Each call to wind() also flips tulipDirection, so these two calls leave it at its
        // starting value.
        wind = wind();
        goal = wind();
        insertAt = 0;
        size = 0;
        petalX = new float[MAX_PETALS];
        petalY = new float[MAX_PETALS];
        petalZ = new float[MAX_PETALS];
        tulipTex = new int[1];
        GL gl = BogusCore.egl.getGL();
        gl.glGenTextures(1, tulipTex, 0);
        gl.glBindTexture(GL.GL_TEXTURE_2D, tulipTex[0]);
        // The next power of two above 160 is 256, so the texture is 256×256 and fillTulips only
        // writes into its lower rows.
        int s = GLBuffers.getNextPowerOf2(TULIP_GEN_SIZE);
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGB32F, s, s, 0, GL.GL_RGB, GL.GL_FLOAT, FloatBuffer.allocate(s * s * 3));
        // Nearest filtering makes the shader read each stored position exactly, with no blending
        // between neighbouring cells.
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
        gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
        tulipArmature = Armature.get(Global.contentRelative("tulip.bvh"));
        tulip = ObjModel.get(BogusCore.egl, Global.contentRelative("tulip.obj"), tulipArmature, null);
        petal = ObjModel.get(BogusCore.egl, Global.contentRelative("petal.obj"), null, null);
        map2 = ObjModel.get(BogusCore.egl, Global.contentRelative("map.obj"), null, null);
        map2.useMaterials = false;
        map2.setTexCoords2(map2.getTexCoords().clone(), 2);
        tulipFrame = 0;
        tulipTexture = 0;
        stage = 0;
        // A fixed table of random values, indexed by cell coordinates, so a given cell gets the
        // same jitter each time the grid is rebuilt.
        noiseArray = new float[NOISE_ARRAY_SIZE];
        for (int i = 0; i < NOISE_ARRAY_SIZE; i++) {
            noiseArray[i] = (float) Calc.rangedRandom(1d);
        }
        previousCamera = null;
        // One dome that makes a full turn every 60*56 = 3360 steps.
        clouds = new Cloud[]{new Cloud("dome", 1f, 60 * 56)};
        setDepth(-1);
        // Every 360 steps plus a random extra of up to 240, a new wind target is chosen.
        repeatAlarm(() -> 60 * 6 + (int) Calc.random(240d), () -> {
            goal = wind();
        });
    }

    /**
     * Returns a random horizontal direction of length 0.05 with an upward part of 0.025 plus a
     * random extra.
     */
    private V3F wind() {
        tulipDirection = !tulipDirection;
        V2F v = V2F.unitRandom().multiply(0.05f);
        return new V3F(v.x(), v.y(), 0.025f + (float) Calc.random(0.025D));
    }

    /**
     * petalX/Y/Z form a ring buffer: insertAt is the next slot to write and size is the number of
     * live entries.
     */
    private static final int MAX_PETALS = 128;
    private int insertAt, size;
    private final float[] petalX, petalY, petalZ;
    static final int TULIP_GEN_SIZE = 160;
    static final float REQUIRED_DISTANCE = 0;
    static final float CIRCLE = .0175f;
    final int tulipTex[];

    /**
     * Once 128 petals exist, size stays at 128 and each new petal overwrites the oldest one; for
     * example, the 129th call writes slot 0.
     */
    public void petal(float x, float y, float z) {
        if (size < MAX_PETALS) size++;
        petalX[insertAt] = x;
        petalY[insertAt] = y;
        petalZ[insertAt] = z;
        insertAt = (insertAt + 1) % MAX_PETALS;
    }

    private Armature tulipArmature;
    private ObjModel tulip, petal, map2;
    private float tulipFrame;
    private float tulipTexture;
    private boolean tulipDirection;

    @Override
    public void dispose(boolean glThread) {
        // The GL texture can only be deleted on the GL thread, so other calls free nothing.
        if (glThread) {
            GL gl = BogusCore.egl.getGL();
            gl.glDeleteTextures(tulipTex.length, tulipTex, 0);
        }
    }

    private static final int STAGE_MAX = 2048;
    private int stage;

    @Override
    public void step() {
        // Adds half a frame each step and wraps at 120, so the tulip animation loops every 240
        // steps.
        tulipFrame += .5f;
        tulipFrame = tulipFrame % 120;
        tulipArmature.computeFrame((int) tulipFrame, 0.5f, false);
        tulip.updateToArmature();

        // Wraps at 2048; render feeds stage*π/1024 to a sine, which gives exactly one period per
        // wrap.
        stage = (stage + 1) % STAGE_MAX;
        for (Cloud c : clouds) c.step();

        // The wind is eased before the petals move, so they drift with this step's wind.
        wind.accelerateTowards(goal, 0.001f);
        super.step();
        for (int i = 0; i < size; i++) {
            petalX[i] += wind.x();
            // Scaling y and z by |sin x| and |cos x| of the petal's own x makes each petal wobble
            // differently as it travels along x.
            petalY[i] += wind.y() * Math.abs(Calc.fastSin(petalX[i]));
            petalZ[i] += wind.z() * Math.abs(Calc.fastCos(petalX[i]));
        }
        // Grows without wrapping and is passed to the terrain shader as "animate".
        tulipTexture += 0.01f;
    }

    private static final int NOISE_ARRAY_SIZE = 512;
    private final float[] noiseArray;

    // Scanline-fills the polygon given by x/y (relative to off) and uploads one tulip position per covered cell.
    private void fillTulips(int[] off, int[] x, int[] y) {
        int w = TULIP_GEN_SIZE;
        int h = TULIP_GEN_SIZE;
        // A fresh buffer is zero-filled, so texels beyond numPixels in the last uploaded row are
        // zeros.
        float[] buffer = new float[w * h * 3];
        int minY = h - 1;
        int maxY = 0;
        for (int i = 0; i < y.length; i++) {
            if (y[i] < minY) minY = y[i];
            if (y[i] > maxY) maxY = y[i];
        }
        // Clamps the vertical span to the grid so that every row index ky lies in [0, qH).
        maxY = Math.min(maxY, h - 1);
        minY = Math.max(minY, 0);
        int qH = maxY - minY + 1;

        int minXAtY[] = new int[qH];
        // Starting with min = w and max = -1 leaves any row that no edge reaches empty (max <
        // min), so the fill loop skips it.
        Arrays.fill(minXAtY, w);
        int maxXAtY[] = new int[qH];
        Arrays.fill(maxXAtY, -1);

        // Each edge runs from vertex i to the next vertex, wrapping to vertex 0, and is reordered
        // so that iMin is its lower-y end.
        for (int i = 0; i < y.length; i++) {
            int iMax = (i + 1) % y.length;
            int iMin;
            if (y[i] < y[iMax]) iMin = i;
            else {
                iMin = iMax;
                iMax = i;
            }
            int start = Math.max(minY, y[iMin]), end = Math.min(maxY, y[iMax]);
            int len = y[iMax] - y[iMin] + 1;
            int x0 = x[iMin];
            int x1 = x[iMax];
            for (int yy = start; yy <= end; yy++) {
                int xx = (x1 - x0) * (yy - y[iMin]);
                // Rounds the division to nearest, with half away from zero, by adding half of len
                // with the sign of xx. For example, x0=10, x1=20, y from 0 to 9 gives len=10; at
                // yy=5, xx=50, (50+5)/10 = 5, so xx = 15.
                xx = (xx + (xx < 0 ? -len : len) / 2) / len + x0;
                int ky = yy - minY;
                // Stored extents are clamped to columns 0..w-1.
                if (xx > maxXAtY[ky]) maxXAtY[ky] = Math.min(w - 1, xx);
                if (xx < minXAtY[ky]) minXAtY[ky] = Math.max(0, xx);
            }
        }
        int numPixels = 0;

        for (int ky = 0; ky < qH; ky++) {
            assert ((maxXAtY[ky] < minXAtY[ky]) || (minXAtY[ky] >= 0 && minXAtY[ky] < w)) : minXAtY[ky] + " out of bounds";
            assert ((maxXAtY[ky] < minXAtY[ky]) || (maxXAtY[ky] >= 0 && maxXAtY[ky] < w)) : maxXAtY[ky] + " out of bounds";
            assert ky >= 0 && ky < h : ky + " out of bounds";
            // Cells are numbered row by row, so the texel index is numPixels and the texture row
            // is numPixels / w.
            for (int xx = minXAtY[ky]; xx <= maxXAtY[ky]; xx++) {
                if (numPixels < w * h) {
                    int xxx = off[0] + xx;
                    int yy = ky + minY;
                    int yyy = yy + off[1];
                    // Zero coordinates are replaced by 1 (x) or -1 (y) so the product used to pick
                    // noise is never zero.
                    int mult = nonzero(xxx, 1) * nonzero(yyy, -1);
                    // Math.abs folds negative remainders from negative world coordinates into a
                    // valid table index.
                    buffer[numPixels * 3] = xxx + 0.5f * noiseArray[Math.abs((mult + xxx) % NOISE_ARRAY_SIZE)];
                    buffer[numPixels * 3 + 1] = yyy + 0.5f * noiseArray[Math.abs((-mult - yyy) % NOISE_ARRAY_SIZE)];
                    // The height is sampled at the jittered position, not at the cell centre.
                    buffer[numPixels * 3 + 2] = getDisplacement(buffer[numPixels * 3], buffer[numPixels * 3 + 1]);
                    numPixels++;
                }
            }
        }
        GL gl = BogusCore.egl.getGL();
        gl.glBindTexture(GL.GL_TEXTURE_2D, tulipTex[0]);
        // Uploads only the rows that hold data. For example, 350 cells give a width of 160 and a
        // height of ceil(350/160) = 3.
        gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0, 0, Math.min(w, numPixels), (int) Math.ceil((float) numPixels / w), GL.GL_RGB, GL.GL_FLOAT,
                FloatBuffer.wrap(buffer));
        gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

        // render draws exactly this many instances.
        tulipsDrawn = numPixels;
    }

    private int nonzero(int in, int otherwise) {
        return in == 0 ? otherwise : in;
    }

    private int tulipsDrawn;
    /**
     * The camera is pulled back 16 units along its horizontal view direction, and the near and far
     * edges are widened by these factors.
     */
    private static final float CAMERA_ADD_VIEWAXIS = -16f, NEAR_WIDTH_MULTIPLIER = 1.3f, FAR_WIDTH_MULTIPLIER = 1.25f;
    private V3D previousCamera;
    private static final float DOME_SCALE = 2048;

    /**
     * Tracks a rotation that goes through a full turn every max steps; the constructor keeps only
     * the sign of multiplier, so it sets only the direction.
     */
    class Cloud {

        private final ObjModel model;
        private final float multiplier;
        private final int max;
        private int at;

        Cloud(String name, float multiplier, int max) {
            model = ObjModel.get(BogusCore.egl, Global.contentRelative(name + ".obj"), null, null);
            this.multiplier = Math.signum(multiplier);
            this.max = max;
        }

        public void step() {
            at = (at + 1) % max;
        }

        public float value() {
            // For example, at=840 with max=3360 gives 840·2π/3360 = π/2.
            return multiplier * at * 2f * 3.1415927f / max;
        }

        public ObjModel model() {
            return model;
        }
    }

    private Cloud[] clouds;

    /**
     * Returns {off, xs, ys}: corners in the order near-left, near-right, far-right, far-left. They
     * are given relative to off, which is the camera's xy minus 80, so the 160-cell grid is
     * centred on the camera.
     */
    private int[][] getTrapezoid() {
        V3F viewAxis = bobuck.camera.lookat.clone().sub(bobuck.camera.pos).normalize().asV3F();
        V3F up = V3F.Z;
        // upPrime is world Z with its component along the view axis removed, which is the screen's
        // up direction.
        V3F upPrime = up.clone().add(viewAxis, -viewAxis.dot(up)).normalize();
        // ray points along the lower edge of the vertical field of view.
        V3F ray = upPrime.clone().multiply(Calc.fastSin(bobuck.camera.fieldOfView / -2f)).add(viewAxis, Calc.fastCos(bobuck.camera.fieldOfView / 2f));
        float ground = (float) bobuck.pos.z() + 2.3f;

        // With ray.z made positive and L = camera height above ground, D1 = -L/ray.z moves exactly
        // -L in z, so P lands on the ground plane.
        if (ray.z() < 0f) ray.z(-ray.z());
        float L = (float) bobuck.camera.pos.z() - ground;
        float D1 = -L / ray.z();
        V3F viewAxisXY = new V3F(viewAxis.x(), viewAxis.y(), 0f).normalize();
        V3F fuckedCam = bobuck.camera.pos.asV3F().add(viewAxisXY, CAMERA_ADD_VIEWAXIS);
        V3F P = fuckedCam.add(ray, D1);
        float XD = P.clone().sub(fuckedCam).dot(viewAxis);
        // The near half-width is never less than 3.
        float R = Math.max(((float) Math.tan(bobuck.camera.fieldOfView / 2f)) * XD * bobuck.camera.desiredAspect * NEAR_WIDTH_MULTIPLIER, 3f);
        V3F side = viewAxis.createCross(upPrime);
        V3F nearL = P.clone().add(side, R);
        V3F nearR = P.clone().add(side, -R);
        // The far edge is centred 240 units ahead of the camera in the horizontal plane, at ground
        // height.
        V2F farTemp = bobuck.camera.pos.asV2F().add(viewAxis.asV2F().normalize(), 240f);
        V3F farcenter = new V3F(farTemp.p[0], farTemp.p[1], ground);
        XD = farcenter.clone().sub(bobuck.camera.pos.asV3F()).dot(viewAxis);
        R = (float) ((Math.tan(bobuck.camera.fieldOfView / 2f)) * XD * bobuck.camera.desiredAspect) * FAR_WIDTH_MULTIPLIER;
        V3F farL = farcenter.clone().add(side, R);
        V3F farR = farcenter.clone().add(side, -R);
        int[] off = new int[]{(int) (bobuck.camera.pos.p[0]) - 80, (int) (bobuck.camera.pos.p[1]) - 80};
        int[][] ret = new int[][]{off,
                new int[]{
                        (int) nearL.p[0] - off[0],
                        (int) nearR.p[0] - off[0],
                        (int) farR.p[0] - off[0],
                        (int) farL.p[0] - off[0],},
                new int[]{
                        (int) nearL.p[1] - off[1],
                        (int) nearR.p[1] - off[1],
                        (int) farR.p[1] - off[1],
                        (int) farL.p[1] - off[1]}
        };

        return ret;
    }


    @Override
    public void render() {
        // Texture offsets are scaled by the framebuffer width relative to 4096.
        float noiseMult = (float) tulips.fboW / 4096;
        MatrixStack mv = BogusCore.egl.modelviewMatrix();
        MatrixStack t = BogusCore.egl.textureMatrix();

        // The tulip grid is rebuilt only on the first frame or when the camera has moved;
        // otherwise the last upload is reused.
        if (previousCamera == null || previousCamera.distance(bobuck.camera.pos) > 0) {

            // Saves GL state before the grid pass; popAttribs restores it afterwards.
            BogusCore.egl.pushAttribs(-1);
            BogusCore.egl.setScissorEnabled(false);
            BogusCore.egl.setCullFaceEnabled(false);
            BogusCore.egl.setDepthTestEnabled(false);

            previousCamera = bobuck.camera.pos.clone();


            BogusCore.egl.setViewport(0, 0, TULIP_GEN_SIZE, TULIP_GEN_SIZE);

            int[][] oxy = getTrapezoid();
            fillTulips(oxy[0], oxy[1], oxy[2]);
            BogusCore.egl.disableFramebuffer();
            BogusCore.egl.disableTexture();
            BogusCore.egl.popAttribs();
        }

        BogusCore.egl.setColor(ColorF.WHITE);
        BogusCore.egl.useProgram(tulips.maptexture);
        tulips.maptexture.enableUniform2fv("offset", new float[]{
                        (float) bobuck.camAngle.x() * 2f * noiseMult,
                        (float) bobuck.camAngle.y() * 2f * noiseMult},
                0);
        tulips.maptexture.enableUniform1f("base", 0.9f);
        tulips.maptexture.enableUniform1f("influence", 0.1f);
        BogusCore.egl.enableTexture2D(1, Tulips.instance(Tulips.class).colorNoise, 0);
        BogusCore.egl.setCullFaceEnabled(false);
        // Each petal is rotated by angles taken from its position and index, so petals tumble as
        // they drift.
        for (int i = 0; i < size; i++) {
            mv.push();
            mv.translated(petalX[i], petalY[i], petalZ[i]);
            mv.rotatef(petalX[i] - petalZ[i] - Calc.fastSin(i * 8.59f), 1, 0, 0);
            mv.rotatef(petalY[i] - petalX[i], 0, 1, 0);
            mv.rotatef(petalX[i] + petalY[i] + Calc.fastCos(i * 9.175f), 0, 0, 1);

            petal.render();

            mv.pop();
        }
        BogusCore.egl.setCullFaceEnabled(true);
        BogusCore.egl.setBlendMode(BlendMode.NORMAL);

        BogusCore.egl.disableTexture(1);

        BogusCore.egl.useProgram(tulips.tulipShader);

        tulips.tulipShader.enableUniform3fv("bobuck_position", bobuck.tramplePosition().array(), 0);
        if (tramplers[0] != null) {
            tulips.tulipShader.enableUniform3fv("position1", tramplers[0].tramplePosition().array(), 0);
            tulips.tulipShader.enableUniform1f("trample1", tramplers[0].trampleSize());
        }
        if (tramplers[1] != null) {
            tulips.tulipShader.enableUniform3fv("position2", tramplers[1].tramplePosition().array(), 0);
            tulips.tulipShader.enableUniform1f("trample2", tramplers[1].trampleSize());
        }
        tulips.tulipShader.enableUniform1i("tulip_amount", TULIP_GEN_SIZE);

        // The position texture goes on unit 1, where the tulip shader reads one texel per
        // instance.
        BogusCore.egl.enableTexture2D(1, tulipTex[0], TULIP_GEN_SIZE, TULIP_GEN_SIZE);
        tulip.renderMaterialInstanced(0, tulipsDrawn);
        BogusCore.egl.disableTexture();
        BogusCore.egl.disableTexture(1);

        BogusCore.egl.useProgram(tulips.heightmap);
        tulips.heightmap.enableUniform1f("max_displacement", MAX_DISPLACEMENT);
        tulips.heightmap.enableUniform2fv("offset", new float[]{
                        ((float) bobuck.camAngle.x() * 4 + Calc.fastSin(stage * 3.1415927f / 1024f)) * noiseMult,
                        (float) bobuck.camAngle.y() * 4 * noiseMult},
                0);
        tulips.heightmap.enableUniform1f("base", 0.8f);
        tulips.heightmap.enableUniform1f("influence", 0.2f);
        // Snaps the terrain mesh to multiples of 4.128768. For example, x=10 gives round(2.42)=2,
        // so cx = 8.257536. The texture matrix is shifted by the same amount below.
        double cx = Math.round(bobuck.camera.pos.x() / 4.128768) * 4.128768;
        double cy = Math.round(bobuck.camera.pos.y() / 4.128768) * 4.128768;
        // The drummer and bobuck positions are moved into eye space through the current modelview
        // before upload.
        float[] f = new float[]{(float) ((Drummer) drummer).pos.x(), (float) ((Drummer) drummer).pos.y(), drummer.z, 1};
        mv.transform(f);
        tulips.heightmap.enableUniform4fv("drummer_position", f, 0);
        tulips.heightmap.enableUniform1f("drummer_shadow", drummer.getShadow());
        tulips.heightmap.enableUniform4fv("shadow_color", SHADOW_COLOR, 0);
        f = new float[]{(float) bobuck.pos.x(), (float) bobuck.pos.y(), (float) bobuck.pos.z(), 1};
        mv.transform(f);
        tulips.heightmap.enableUniform4fv("bobuck_position", f, 0);
        tulips.heightmap.enableUniform1f("animate", tulipTexture);
        tulips.heightmap.enableUniform2fv("wind", wind.array(), 0);
        tulips.heightmap.enableUniform3fv("sun", V3F.Z.p, 0);
        tulips.heightmap.enableUniform1f("shiny", -0.4f);
        tulips.heightmap.enableUniform1f("brightness", 0.7f);
        BogusCore.egl.enableTexture2D(0, tulipTerrain, 0);
        BogusCore.egl.enableTexture2D(1, heightmap, 0);
        BogusCore.egl.enableTexture2D(2, grassTerrain, 0);
        BogusCore.egl.enableTexture2D(3, noise, 0);
        // The negative y scale below reverses the triangle winding, so face culling is swapped
        // around the terrain draw and swapped back after it.
        BogusCore.egl.swapCullFace();
        mv.push();
        mv.translated(cx, cy, 0f);
        mv.scalef(4096, -4096, 1); // negative y scale mirrors the map on the y axis
        t.push();
        t.translated(cx / 4096d / 2d, cy / 4096d / 2d, 0d);
        map2.render();
        t.pop();
        mv.pop();
        BogusCore.egl.swapCullFace();
        BogusCore.egl.disableTexture();

        BogusCore.egl.useProgram(tulips.maptexture);
        BogusCore.egl.enableTexture2D(1, Tulips.instance(Tulips.class).noise, 0);
        mv.push();
        // The domes follow bobuck horizontally, are scaled by 2048 and spin by each cloud's angle.
        mv.translated(bobuck.pos.x(), bobuck.pos.y(), 0f);
        for (Cloud c : clouds) {
            mv.push();
            mv.scalef(DOME_SCALE, DOME_SCALE, DOME_SCALE);
            mv.rotatef(c.value(), 0f, 0f, 1f);
            c.model().render();
            mv.pop();
        }
        mv.pop();

        BogusCore.egl.disableTexture(1);

        BogusCore.egl.useDefaultProgram();
    }

    private static final float MAX_DISPLACEMENT = 256;

    /**
     * Maps world x/y to heightmap texel coordinates, wraps them into the map, and bilinearly
     * interpolates the first byte of the four surrounding pixels, scaling 0..255 to 0..256. For
     * example, with a 512-wide map, nwx = 8 - 4096 = -4088, so x=0 becomes 512·4088/8192 = 255.5.
     */
    public float getDisplacement(float x, float y) {
        int w = heightmap.width;
        int h = heightmap.height;
        float nwx = 4096f / heightmap.width - 4096f;
        float nwy = 4096f / heightmap.height - 4096f;
        x -= nwx;
        y -= nwy;
        x = w * x / 8192f;
        y = w * y / 8192f;
        x = Calc.cyclic(x, w);
        y = Calc.cyclic(y, h);
        int x0 = (int) x;
        int y0 = (int) y;
        float fracX = x - x0;
        float fracY = y - y0;
        // The modulo lets neighbours on the last column or row read column or row 0.
        int x1 = (x0 + 1) % w;
        int y1 = (y0 + 1) % h;
        int stride = heightmap.getBytesPerPixel();
        // stride skips whole pixels, so only their first byte is read; & 0xff treats it as
        // unsigned.
        byte nw = heightmap.data[0][stride * (x0 + y0 * w)];
        byte ne = heightmap.data[0][stride * (x1 + y0 * w)];
        byte sw = heightmap.data[0][stride * (x0 + y1 * w)];
        byte se = heightmap.data[0][stride * (x1 + y1 * w)];
        return MAX_DISPLACEMENT * lerp(
                lerp(nw & 0xff, ne & 0xff, fracX),
                lerp(sw & 0xff, se & 0xff, fracX),
                fracY) / 255f;
    }

    /**
     * Returns a when f is 0 and b when f is 1.
     */
    private float lerp(float a, float b, float f) {
        return (a * (1 - f)) + (b * f);
    }

}
