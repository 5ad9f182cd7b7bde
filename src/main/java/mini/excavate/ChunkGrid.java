/*
 * Keeps an 11-by-11 window of chunks around the player: the constructor loads a roughly circular
 * set of chunks and builds six stacks of slice quads, and step() shifts the window whenever the
 * player drifts a chunk or more from its centre. Chunks that fall out of range are disposed, and
 * any thread their dispose returns is kept in unloaders under the chunk position, so that
 * reloading the same position first joins that thread. Each step then steps every chunk and runs
 * the deferred tasks. render() draws chunk voxels into ex.chunkFBO, resolves them onto
 * ex.screenFBO through a full-screen lookup pass, and then draws chunk objects. Collision, ground
 * and neighbour queries map world coordinates to chunks by dividing by 24.
 */
package mini.excavate;

import bogus.core.BogusCore;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import mini.excavate.chunkobjects.ChunkObject;
import mini.excavate.chunkobjects.NeighborSensitiveChunkObject;
import mini.excavate.cubes.Cube;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class ChunkGrid extends EntityBase
{
    /**
     * Number of unit-thick z layers in the top and bottom slice stacks, and the height of every
     * side slice.
     */
    public static final int MODEL_HEIGHT = 8;

    /**
     * Face normals in model slot order: top (+z), bottom (-z), east (+x), north (-y), west (-x),
     * south (+y).
     */
    public static final float[] nt = new float[] { 0, 0, 1 };
    public static final float[] nb = new float[] { 0, 0, -1 };
    public static final float[] ne = new float[] { 1, 0, 0 };
    public static final float[] nn = new float[] { 0, -1, 0 };
    public static final float[] nw = new float[] { -1, 0, 0 };
    public static final float[] ns = new float[] { 0, 1, 0 };

    /**
     * Grid size (width/height of the chunk grid) is 11.
     */
    public static final int S = 11;

    /**
     * Center position of grid is at 5.5 (the middle of chunk 5).
     */
    public static final float C = S / 2.0F;

    /**
     * Delays handed to the Chunk constructor and to Chunk.dispose; makeChunk passes 0 instead when
     * asked to be as fast as possible.
     */
    private static final int CHUNK_GEN_TIME = 500;
    private static final int CHUNK_WRITE_TIME = 500;

    /**
     * Loaded chunks keyed by chunk coordinates; sorting and iteration below go through values(),
     * and the map order is insertion order.
     */
    LinkedHashMap<Point,Chunk>      chunks;
    /**
     * Threads returned by Chunk.dispose, keyed by chunk position, which a later reload of that
     * position joins before creating the chunk.
     */
    LinkedHashMap<Point,Thread>     unloaders;
    /**
     * Runnables deferred until the end of step(), after every chunk has stepped.
     */
    Queue<Runnable> taskQueue = new LinkedList<>();

    /** Chunk x coordinate of the grid's corner. */
    public int      chunkX = 0;

    /** Chunk y coordinate of the grid's corner. */
    public int      chunkY = 0;

    public HPRF[] model;
    public final Excavate ex;

    /**
     * Counts down once per step; getModelCreationPermit resets it to 4, so after one permit is
     * granted step() must run four more times before the next.
     */
    private byte permitTimer = 0;

    public ChunkGrid(final Excavate ex_, int centerChunkX, int centerChunkY)
    {
        super(ex_.list, 0);
        ex = ex_;
        // Math.round(5.5f) is 6, so a centre chunk of 10 gives corner 4, a window of chunks 4..14,
        // and a window centre of 9.5 in chunk units.
        chunkX = centerChunkX-Math.round(C);
        chunkY = centerChunkY-Math.round(C);
        chunks = new LinkedHashMap<>();
        unloaders = new LinkedHashMap<Point, Thread>();
        for (int yy = 0; yy < S; yy++)
        {
        for (int xx = 0; xx < S; xx++)
        {
            // Only chunks whose midpoint lies closer than 6 chunk widths to the window centre are
            // loaded, so the square's corners stay empty. For example, with corner 4, chunk (4,4)
            // has midpoint 4.5 and distance sqrt(50) ≈ 7.07, so it is skipped.
            double d = dist(new Point(chunkX+xx, chunkY+yy));
            if (d < C+0.5) makeChunk(chunkX+xx, chunkY+yy, true);
        }
        }

        // Chunk model.
        model = new HPRF[6];
        // Slot i of model holds the slices for face order[i]; the s values in the loops below (0
        // top, 1 bottom, 2 east, 3 north, 4 west, 5 south) index the same slots.
        final char[] order = new char[] { 'T','B','E','N','W','S' };
        for (int i = 0; i < 6; i++) model[i] = BogusCore.egl.genModel(
            "Voxel Slices "+order[i], false, false, 4, 3, true, 0, 3, 3);
        // Per-face second texture coordinate set, one entry per quad corner, shared by every slice
        // of that face.
        float[][][] tSi = new float[6][4][]; // Voxels index mapping for model (texture coordinates).
        for (int i = 0; i < 6; i++)
        {
            // The third component (i+0.5)/8 puts each face in the middle of its own eighth; east
            // (i=2) gives 2.5/8 = 0.3125.
            final float sideIndex = 0.5f + i;
            final float chunkSize = 24;
            final float modelHeight = 8;
            tSi[i][0] = new float[] { 0, 0, sideIndex/modelHeight };
            tSi[i][1] = new float[] { chunkSize, 0, sideIndex/modelHeight };
            // The first two components span a 24-by-24 area for top and bottom, but 24 by 8 for
            // side faces, because those slices are only MODEL_HEIGHT tall.
            if (i >= 2) // Side slices span the model height.
            {
                tSi[i][2] = new float[] { 0, modelHeight, sideIndex/modelHeight };
                tSi[i][3] = new float[] { chunkSize, modelHeight, sideIndex/modelHeight };
            }
            else
            {
                tSi[i][2] = new float[] { 0, chunkSize, sideIndex/modelHeight };
                tSi[i][3] = new float[] { chunkSize, chunkSize, sideIndex/modelHeight };
            }
        }
        // Bottom slices.
        for (int z = 0; z < MODEL_HEIGHT; z++)
        {
            // 24/24 is 1, so the third texture coordinate is z plus 0.25/24. For example, z=3
            // gives about 3.0104.
            float[] t00z = new float[] { 0, 0, (0.25f/24.0f)+z*(24.0f/24.0f) };
            float[] t01z = new float[] { 0, 24, (0.25f/24.0f)+z*(24.0f/24.0f) };
            float[] t10z = new float[] { 24, 0, (0.25f/24.0f)+z*(24.0f/24.0f) };
            float[] t11z = new float[] { 24, 24, (0.25f/24.0f)+z*(24.0f/24.0f) };
            final int s = 1;
            // Bottom slices sit at height z with the downward normal, whereas top slices below sit
            // at z+1. The two stacks pass different flags to quad().
            model[s].addVertex(new VertexF(new float[] { 0,0,z }, nb, null, t00z, tSi[s][0]));
            model[s].addVertex(new VertexF(new float[] { 24,0,z }, nb, null, t10z, tSi[s][1]));
            model[s].addVertex(new VertexF(new float[] { 0,24,z }, nb, null, t01z, tSi[s][2]));
            model[s].addVertex(new VertexF(new float[] { 24,24,z }, nb, null, t11z, tSi[s][3]));
            model[s].quad(false);
        }
        // Top slices.
        for (int z = MODEL_HEIGHT-1; z >= 0; z--)
        {
            float[] t00z = new float[] { 0, 0, (0.25f/24.0f)+z*(24.0f/24.0f) };
            float[] t01z = new float[] { 0, 24, (0.25f/24.0f)+z*(24.0f/24.0f) };
            float[] t10z = new float[] { 24, 0, (0.25f/24.0f)+z*(24.0f/24.0f) };
            float[] t11z = new float[] { 24, 24, (0.25f/24.0f)+z*(24.0f/24.0f) };
            final int s = 0;
            model[s].addVertex(new VertexF(new float[] { 0,0,z+1 }, nt, null, t00z, tSi[s][0]));
            model[s].addVertex(new VertexF(new float[] { 24,0,z+1 }, nt, null, t10z, tSi[s][1]));
            model[s].addVertex(new VertexF(new float[] { 0,24,z+1 }, nt, null, t01z, tSi[s][2]));
            model[s].addVertex(new VertexF(new float[] { 24,24,z+1 }, nt, null, t11z, tSi[s][3]));
            model[s].quad(true);
        }
        // North slices.
        for (int y = 24; y >= 0; y--)
        {
            // Side slices sample at row y plus 0.5/24, and their texture z runs from 0 to
            // MODEL_HEIGHT to match the slice height.
            float[] t0y0 = new float[] { 0, (0.5f/24.0f)+y*(24.0f/24.0f), 0 };
            float[] t0y1 = new float[] { 0, (0.5f/24.0f)+y*(24.0f/24.0f), MODEL_HEIGHT };
            float[] t1y0 = new float[] { 24, (0.5f/24.0f)+y*(24.0f/24.0f), 0 };
            float[] t1y1 = new float[] { 24, (0.5f/24.0f)+y*(24.0f/24.0f), MODEL_HEIGHT };
            final int s = 3;
            // North slices lie in the plane at y and use the -y normal, while south slices lie at
            // y+1. Their tSi corners are paired in opposite order.
            model[s].addVertex(new VertexF(new float[] { 0,y,0 }, nn, null, t0y0, tSi[s][3]));
            model[s].addVertex(new VertexF(new float[] { 24,y,0 }, nn, null, t1y0, tSi[s][2]));
            model[s].addVertex(new VertexF(new float[] { 0,y,MODEL_HEIGHT }, nn, null, t0y1, tSi[s][1]));
            model[s].addVertex(new VertexF(new float[] { 24,y,MODEL_HEIGHT }, nn, null, t1y1, tSi[s][0]));
            model[s].quad(true);
        }
        // South slices.
        for (int y = 0; y < 24; y++)
        {
            float[] t0y0 = new float[] { 0, (0.5f/24.0f)+y*(24.0f/24.0f), 0 };
            float[] t0y1 = new float[] { 0, (0.5f/24.0f)+y*(24.0f/24.0f), MODEL_HEIGHT };
            float[] t1y0 = new float[] { 24, (0.5f/24.0f)+y*(24.0f/24.0f), 0 };
            float[] t1y1 = new float[] { 24, (0.5f/24.0f)+y*(24.0f/24.0f), MODEL_HEIGHT };
            final int s = 5;
            model[s].addVertex(new VertexF(new float[] { 0,y+1,0 }, ns, null, t0y0, tSi[s][2]));
            model[s].addVertex(new VertexF(new float[] { 24,y+1,0 }, ns, null, t1y0, tSi[s][3]));
            model[s].addVertex(new VertexF(new float[] { 0,y+1,MODEL_HEIGHT }, ns, null, t0y1, tSi[s][0]));
            model[s].addVertex(new VertexF(new float[] { 24,y+1,MODEL_HEIGHT }, ns, null, t1y1, tSi[s][1]));
            model[s].quad(false);
        }
        // West slices.
        for (int x = 0; x < 24; x++)
        {
            // West slices lie in the plane x and east slices in x+1, each textured at column x
            // plus 0.5/24.
            float[] tx00 = new float[] { (0.5f/24.0f)+x*(24.0f/24.0f), 0, 0 };
            float[] tx01 = new float[] { (0.5f/24.0f)+x*(24.0f/24.0f), 0, MODEL_HEIGHT };
            float[] tx10 = new float[] { (0.5f/24.0f)+x*(24.0f/24.0f), 24, 0 };
            float[] tx11 = new float[] { (0.5f/24.0f)+x*(24.0f/24.0f), 24, MODEL_HEIGHT };
            final int s = 4;
            model[s].addVertex(new VertexF(new float[] { x,0,0 }, nw, null, tx00, tSi[s][2]));
            model[s].addVertex(new VertexF(new float[] { x,24,0 }, nw, null, tx10, tSi[s][3]));
            model[s].addVertex(new VertexF(new float[] { x,0,MODEL_HEIGHT }, nw, null, tx01, tSi[s][0]));
            model[s].addVertex(new VertexF(new float[] { x,24,MODEL_HEIGHT }, nw, null, tx11, tSi[s][1]));
            model[s].quad(false);
        }
        // East slices.
        for (int x = 23; x >= 0; x--)
        {
            float[] tx00 = new float[] { (0.5f/24.0f)+x*(24.0f/24.0f), 0, 0 };
            float[] tx01 = new float[] { (0.5f/24.0f)+x*(24.0f/24.0f), 0, MODEL_HEIGHT };
            float[] tx10 = new float[] { (0.5f/24.0f)+x*(24.0f/24.0f), 24, 0 };
            float[] tx11 = new float[] { (0.5f/24.0f)+x*(24.0f/24.0f), 24, MODEL_HEIGHT };
            final int s = 2;
            model[s].addVertex(new VertexF(new float[] { x+1,0,0 }, ne, null, tx00, tSi[s][3]));
            model[s].addVertex(new VertexF(new float[] { x+1,24,0 }, ne, null, tx10, tSi[s][2]));
            model[s].addVertex(new VertexF(new float[] { x+1,0,MODEL_HEIGHT }, ne, null, tx01, tSi[s][1]));
            model[s].addVertex(new VertexF(new float[] { x+1,24,MODEL_HEIGHT }, ne, null, tx11, tSi[s][0]));
            model[s].quad(true);
        }
        // Finalize chunk model.
        for (int i = 0; i < 6; i++) model[i].end(BogusCore.egl);
    }

    @SuppressWarnings ("MagicNumber") private void makeChunk(int chunkX, int chunkY, boolean asFastAsPossible)
    {
        // Any existing chunk at this point is replaced. The constructor passes true (zero delay),
        // while step() passes false and gets CHUNK_GEN_TIME.
        Point p = new Point(chunkX, chunkY);
        chunks.put(p, new Chunk(this, ex.gen, chunkX, chunkY, asFastAsPossible ? 0 : CHUNK_GEN_TIME));
    }

    /**
     * Queued tasks run at the end of the next step(). A task queued while tasks are running waits
     * one more step, because the run count is taken before the loop starts.
     */
    public void enqueue(Runnable task)
    {
        taskQueue.offer(task);
    }

    @Override public void beginStep() { }

    @SuppressWarnings ("MagicNumber") @Override public void step()
    {
        // Dropping dead unloader threads first means that the joins further down only find threads
        // that were still alive at the start of this step.
        purgeFinishedUnloaders();

        if (permitTimer > 0) permitTimer--;

        // cx and cy are the window centre in world units, (chunkX+5.5)*24. dx and dy truncate
        // toward zero, so the window only moves once the player is a full chunk off-centre. For
        // example, a player 30 units east gives dx=1, which leaves a 6-unit offset after the
        // shift, and -30 gives -1.
        int cx = (int) ((this.chunkX+C)*24);
        int cy = (int) ((this.chunkY+C)*24);
        int dx = (int)(ex.player.pos.x()-cx)/24;
        int dy = (int)(ex.player.pos.y()-cy)/24;

        if (dx != 0 || dy != 0)
        {
            this.chunkX += dx;
            this.chunkY += dy;
            // The iterator's remove() is used so entries can be dropped mid-iteration. Chunks at
            // distance 6.5 or more are disposed, which is a wider bound than the 5.5 load bound
            // below, so chunks in between stay loaded.
            Iterator<Map.Entry<Point,Chunk>> it = chunks.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<Point,Chunk> e = it.next();
                double d = dist(e.getKey());
                if (d >= C+1.0)
                {
                    Thread unloader = e.getValue().dispose(CHUNK_WRITE_TIME);
                    if (unloader != null) unloaders.put(e.getKey(), unloader);
                    it.remove();
                }
            }
            // Missing chunks are created only when closer than C (5.5), which is stricter than the
            // constructor's 6.0.
            for (int yy = 0; yy < S; yy++)
            {
            for (int xx = 0; xx < S; xx++)
            {
                Point p = new Point(this.chunkX+xx, this.chunkY+yy);
                if (chunks.get(p) == null)
                {
                    double d = dist(p);
                    if (d < C)
                    {
                        Thread unloader = unloaders.get(p);
                        // If this position's old chunk still has a live unloader, the step blocks
                        // on join() and prints the wait time before recreating the chunk. If the
                        // join is interrupted, the trace is printed and the chunk is created
                        // anyway.
                        if (unloader != null)
                        {
                            try
                            {
                                long t0 = System.currentTimeMillis();
                                unloader.join();
                                System.out.println("ChunkGrid Join t="+(System.currentTimeMillis()-t0));
                            }
                            catch (InterruptedException e) { e.printStackTrace(); }
                        }
                        makeChunk(this.chunkX+xx, this.chunkY+yy, false);
                    }
                }
            }
            }
        }

        // Chunks step in map order before any queued tasks run.
        for (Chunk ch : chunks.values()) ch.step();

        // Tasks queued before this pass are removed from the queue and run once each.
        for (int n = taskQueue.size(); n > 0; n--) taskQueue.poll().run();
    }

    private void purgeFinishedUnloaders()
    {
        Iterator<Map.Entry<Point,Thread>> it = unloaders.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<Point,Thread> e = it.next();
            // Entries are removed once their thread is no longer alive, so unloaders only keeps
            // threads that may still be running.
            if (!e.getValue().isAlive()) it.remove();
        }
    }

    @Override public void endStep() { }

    @SuppressWarnings ("MagicNumber")
    @Override public void render()
    {
        // The first pass draws voxel slices into chunkFBO with the voxelSlicer program and REPLACE
        // blending.
        BogusCore.egl.setBlendMode(BlendMode.REPLACE);
        BogusCore.egl.useProgram(ex.voxelSlicer);
        BogusCore.egl.enableFramebuffer(ex.chunkFBO);
        byte[] air = Cube.AIR.impl.getSprite(0);
        // The clear colour comes from the air cube's sprite: its first two bytes times 16,
        // wrapping in a byte (3 becomes 48), with blue and alpha set to 0xFF.
        byte airR = (byte)((air[0]&0xFF)*16), airG = (byte)((air[1]&0xFF)*16);
        BogusCore.egl.clearScreen(new ColorF(airR, airG, (byte)-1, (byte)-1));

        // Determine which chunks to draw, also if functioning as photo chunk.
        ArrayList<Chunk> sortedChunks = null;
        // photoChunk stays null unless photo mode is active, and it also stays null when chunk
        // (0,1) is not loaded.
        Chunk photoChunk = null;
        if (ex.photo == null)
        {
            sortedChunks = new ArrayList<>();
            sortedChunks.addAll(chunks.values());
            // Chunks are ordered by ascending distance from the window centre, so nearer chunks
            // are drawn first, and the same order is reused for the object pass.
            sortedChunks.sort((a, b) -> (int)Math.signum(dist(a)-dist(b)));

            // Skip chunks whose corners all lie outside the view cone.
            double cz0 = -ex.player.pos.z();
            // The corner z range runs from the world floor to 48 units above it, both relative to
            // the player. 48 is also the height bound used in contactCandidates.
            double cz1 = cz0 + 48;
            // A chunk's voxels are drawn if any of its eight box corners, taken relative to the
            // player and not normalised, has a dot product with ex.player.vx greater than cos 45°
            // ≈ 0.7071.
            final double t = Math.cos(Calc.toRad(45));
            for (Chunk c : sortedChunks)
            {
                double cx0 = c.chunkX*24-ex.player.pos.x();
                double cy0 = c.chunkY*24-ex.player.pos.y();
                double cx1 = cx0+24;
                double cy1 = cy0+24;
                V3D vx = ex.player.vx;
                if (    vx.dot(new V3D(cx0, cy0, cz0)) > t ||
                        vx.dot(new V3D(cx0, cy0, cz1)) > t ||
                        vx.dot(new V3D(cx0, cy1, cz0)) > t ||
                        vx.dot(new V3D(cx0, cy1, cz1)) > t ||
                        vx.dot(new V3D(cx1, cy0, cz0)) > t ||
                        vx.dot(new V3D(cx1, cy0, cz1)) > t ||
                        vx.dot(new V3D(cx1, cy1, cz0)) > t ||
                        vx.dot(new V3D(cx1, cy1, cz1)) > t) c.renderChunk();
            }
        }
        else
        {
            // In photo mode only chunk (0,1) is drawn in both passes, and no view-cone test is
            // applied.
            photoChunk = chunks.get(new Point(0, 1)); // This chunk is our photo texture!
            if (photoChunk == null) System.err.println("Warning: Photo chunk not loaded!");
            else photoChunk.renderChunk();
        }

        // Indirectly render opaque voxel's colors.
        BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
        // The second pass reads chunkFBO through the indirectLookup program and writes a
        // full-screen quad into screenFBO, with depth testing on.
        BogusCore.egl.useProgram(ex.indirectLookup);
        ex.indirectLookup.enableUniform1f("zFar3D", ex.zFar);
        BogusCore.egl.enableFramebuffer(ex.screenFBO);
        BogusCore.egl.setDepthTestEnabled(true);
        BogusCore.egl.setCullFaceEnabled(false);
        BogusCore.egl.setDepthFunc(519);
        BogusCore.egl.projectionMatrix().push();
        BogusCore.egl.projectionMatrix().identity();
        // The projection is a 288-by-162 area with y pointing down. The modelview then stretches
        // nwSquare across that area and flips it vertically.
        BogusCore.egl.projectionMatrix().ortho(
            0, 288.0f, 162.0f, 0, -1.0f, 1.0f);
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().identity();
        BogusCore.egl.modelviewMatrix().translatef(0, 162.0f, 0);
        BogusCore.egl.modelviewMatrix().scalef(288.0f, -162.0f, 1);
        BogusCore.egl.setColor(ColorF.WHITE);
        BogusCore.egl.disableTexture();
        // The bound texture units are: 0 for the chunk colour target, 1 for the sprite and
        // brightness map, 2 for the terrain texture, and 3 for the chunk depth target.
        BogusCore.egl.enableTexture2D(0, ex.chunkFBO.getRenderTexture(),
            ex.chunkFBO.getTextureWidth(), ex.chunkFBO.getTextureHeight());
        BogusCore.egl.enableTexture2D(1, ex.spriteAndBrightnessMap, 8, 256);
        BogusCore.egl.enableTexture2D(2, TextureLib.tex("terrain"), 0);
        BogusCore.egl.enableTexture2D(3, ex.chunkFBO.getDepthTexture(),
            ex.chunkFBO.getTextureWidth(), ex.chunkFBO.getTextureHeight());
        BogusCore.egl.textureMatrix().identity();
        // Texture coordinates are scaled so the quad samples only the 288-by-162 region of the FBO
        // texture. For example, a texture width of 512 gives 0.5625. The matrix is reset right
        // after drawing so later draws are unaffected.
        BogusCore.egl.textureMatrix().scalef(288.0f/ex.chunkFBO.getTextureWidth(),
            162.0f/ex.chunkFBO.getTextureHeight(), 1);
        BogusCore.egl.nwSquare.render();
        BogusCore.egl.textureMatrix().identity();
        BogusCore.egl.modelviewMatrix().pop();
        BogusCore.egl.projectionMatrix().pop();
        // Units are disabled in the reverse order of binding, after the matrices have been
        // restored.
        BogusCore.egl.disableTexture(3);
        BogusCore.egl.disableTexture(2);
        BogusCore.egl.disableTexture(1);
        BogusCore.egl.disableTexture(0);

        // Prepare for rendering of objects.
        BogusCore.egl.setDepthTestEnabled(true);
        BogusCore.egl.setCullFaceEnabled(true);
        BogusCore.egl.setCullFace(1028);
        BogusCore.egl.setDepthFunc(515);
        BogusCore.egl.useDefaultProgram();
        BogusCore.egl.setAlphaTestEnabled(true);
        BogusCore.egl.setAlphaTestThreshold(0.01f);

        if (ex.photo == null)
            for (Chunk c : sortedChunks) c.renderObjects();
        else
            if (photoChunk != null) photoChunk.renderObjects();
    }

    private double dist(Chunk b)
    {
        // This is the distance in chunk units from the window centre (chunkX+5.5, chunkY+5.5) to
        // the chunk's midpoint. dist(Point) computes the same value from a position.
        return Calc.dist(chunkX+C, chunkY+C, b.chunkX+0.5, b.chunkY+0.5);
    }

    private double dist(Point p)
    {
        return Calc.dist(chunkX+C, chunkY+C, p.x+0.5, p.y+0.5);
    }

    public Chunk getChunk(double x, double y)
    {
        // floor keeps negative coordinates in the right chunk. For example, x=-1 maps to chunk -1,
        // where an int cast of -1/24 would give 0. Positions whose chunk is not loaded return
        // null.
        int cx = (int)Math.floor(x/24d);
        int cy = (int)Math.floor(y/24d);
        Chunk ch = chunks.get(new Point(cx, cy));
        if (ch == null) return ch;
        // The assertions check that x and y fall inside [world origin, world origin + 24) of the
        // chunk found.
        assert ch.getWorldX() <= x : x+"/"+ch.getWorldX();
        assert ch.getWorldY() <= y : y+"/"+ch.getWorldY();
        assert ch.getWorldX()+24 > x : x+"/"+(ch.getWorldX()+24);
        assert ch.getWorldY()+24 > y : y+"/"+(ch.getWorldY()+24);
        return ch;
    }

    /**
     * Collect the block positions at the corners of the object's box (0.499 units margin in every
     * direction), limited to the valid height range.
     */
    @SuppressWarnings ("MagicNumber") private LinkedHashSet<Pair<Chunk, Point3>> contactCandidates(PhysicsObject obj)
    {
        // Corner i picks x and y signs from bits 0 and 1: i=0 is (-,-), 1 is (+,-), 2 is (-,+) and
        // 3 is (+,+). For x=10.3 the block columns are floor(9.801)=9 and floor(10.799)=10. Each
        // corner adds up to two z blocks in 0..47, stored relative to the chunk, and corners in
        // unloaded chunks are skipped.
        LinkedHashSet<Pair<Chunk, Point3>> candidates = new LinkedHashSet<>(); // Chunk+chunk-relative loc.
        for (int i = 0; i < 4; i++)
        {
            final byte cfx = (byte)((i&1) == 0 ? -1 : 1);
            final byte cfy = (byte)((i&2) == 0 ? -1 : 1);
            final int wx = (int) Math.floor(obj.pos.x()+cfx*0.499), wy = (int) Math.floor(obj.pos.y()+cfy*0.499);
            final int wz0 = (int) (Math.floor(obj.pos.z()-0.499)), wz1 = (int) Math.floor(obj.pos.z()+0.499);
            Chunk chunk = getChunk(wx, wy);
            if (chunk == null) continue;
            if (wz0 >= 0 && wz0 < 48)
                candidates.add(new Pair<>(chunk, new Point3(wx-chunk.getWorldX(), wy-chunk.getWorldY(), wz0)));
            if (wz1 >= 0 && wz1 < 48)
                candidates.add(new Pair<>(chunk, new Point3(wx-chunk.getWorldX(), wy-chunk.getWorldY(), wz1)));
        }
        return candidates;
    }

    public boolean intersects(PhysicsObject obj)
    {
        // A hit counts only on a block whose isSolid result is at least 3 and which intersects the
        // object. The object-to-object check runs once per chunk, the first time that chunk
        // appears among the candidates.
        HashSet<Chunk> chObjICoverage = new HashSet<>(); // Keep track which chunks the obj has been submitted to.
        for (Pair<Chunk, Point3> c : contactCandidates(obj))
        {
            int bk = c.a.get(c.b);
            if (Excavate.CUBES[bk].impl.isSolid(c.a, c.b.x, c.b.y, c.b.z) >= 3 &&
                c.a.intersects(obj, c.b.x, c.b.y, c.b.z)) return true;
            if (!chObjICoverage.add(c.a)) continue; // The object has already been submitted here.
            if (c.a.objectIntersects(obj)) return true;
        }
        return false;
    }

    public boolean isOnGround(PhysicsObject obj)
    {
        // This is the same scan as intersects, but with the ground tests for blocks and chunk
        // objects.
        HashSet<Chunk> chObjGCoverage = new HashSet<>(); // Keep track which chunks the obj has been submitted to.
        for (Pair<Chunk, Point3> c : contactCandidates(obj))
        {
            int bk = c.a.get(c.b);
            if (Excavate.CUBES[bk].impl.isSolid(c.a, c.b.x, c.b.y, c.b.z) >= 3 &&
                c.a.isOnGround(obj, c.b.x, c.b.y, c.b.z)) return true;
            if (!chObjGCoverage.add(c.a)) continue; // The object has already been submitted here.
            if (c.a.isOnObjectGround(obj)) return true;
        }
        return false;
    }

    /** Collision detection and resolution for the chunks around obj. */
    public void testCollisions(PhysicsObject obj, boolean force)
    {
        // The sample corners are pushed out by the radius plus the speed's length. For example,
        // radius 0.5 and speed 2 sample at ±2.5, so chunks the object may reach this step are
        // included.
        double splen = obj.speed.len();
        double r = obj.radius+splen;
        LinkedHashSet<Chunk> candidates = new LinkedHashSet<>();
        for (int i = 0; i < 4; i++)
        {
            final byte cfx = (byte)((i&1) == 0 ? -1 : 1);
            final byte cfy = (byte)((i&2) == 0 ? -1 : 1);
            final Chunk chunk = getChunk(obj.pos.x()+cfx*r, obj.pos.y()+cfy*r);
            if (chunk != null)
            {
                // With force set, getData() is called once for each distinct chunk, the first time
                // it is found.
                boolean b = candidates.add(chunk);
                if (b && force) chunk.state.getData(); // Ensure data is available.
            }
        }
        // Run each collision pass over all candidate chunks.
        for (Chunk c : candidates) c.testCollision(obj, (byte)0);
        for (Chunk c : candidates) c.testCollision(obj, (byte)1);
        for (Chunk c : candidates) c.testCollision(obj, (byte)2);
    }

    /** Dispose method, writes chunks to file. */
    public void dispose()
    {
        // Chunks are disposed with zero delay and their threads are collected; the map is cleared
        // before waiting. If a join is interrupted, a RuntimeException is thrown. After the joins,
        // a purge that leaves any entry behind also throws.
        for (Map.Entry<Point,Chunk> ch : chunks.entrySet())
        {
            Thread unloader = ch.getValue().dispose(0);
            if (unloader != null) unloaders.put(ch.getKey(), unloader);
        }
        chunks.clear();
        for (Thread t : unloaders.values())
        {
            try { t.join(); } catch(InterruptedException ex) { throw new RuntimeException(ex); }
        }
        purgeFinishedUnloaders();
        if (!unloaders.isEmpty()) throw new RuntimeException("Not all unloader threads could be joined!");
        System.out.println("Chunks written to file");
    }

    /** Notification on chunk generation/load so the grid can process it. */
    public void chunkLoadedAndSynced(Chunk chunk)
    {
        // Execute chunk object neighbor logic.
        final Compass[] neighbors = new Compass[]{Compass.EAST, Compass.NORTH, Compass.WEST, Compass.SOUTH};
        // For each direction, the adjacent chunk is looked up at the offset (ndx, ndy), and
        // directions whose chunk or objects are not loaded are skipped.
        for (int i = 0; i < 4; i++) // E/N/W/S block neighbour?
        {
            final int ndx = (int)neighbors[i].ndx, ndy = (int)neighbors[i].ndy;
            Point chunkLocation = new Point(chunk.chunkX+ndx, chunk.chunkY+ndy);
            Chunk neighborChunk = chunks.get(chunkLocation);
            if (neighborChunk == null) continue; // Not loaded chunk.
            // The window keeps neighbour objects near the shared edge. For ndx=1, x0=-25 and x1=1,
            // so only k.x up to 0 passes. For ndx=0, x covers -1..24.
            int x0 = -ndx*24-1, y0 = -ndy*24-1;
            int x1 = (1-ndx)*24+1, y1 = (1-ndy)*24+1;
            Map<Point3,ChunkObject> objects = neighborChunk.getObjectsIfLoaded();
            if (objects == null) continue;
            for (Map.Entry<Point3,ChunkObject> entry : objects.entrySet())
            {
                final Point3 k = entry.getKey(); final ChunkObject o = entry.getValue();
                if (!(o instanceof NeighborSensitiveChunkObject) ||
                    !(k.x >= x0 && k.y >= y0 && k.x < x1 && k.y < y1)) continue;
                assert k.x == 0 || k.x == 23 || k.y == 0 || k.y == 23 : "Not a border position: "+k+"!";
                // nx and ny are the loaded chunk's cell facing the object. For i=0, x becomes 23
                // with y kept, for i=2 x becomes 0, for i=1 y becomes 0, and for i=3 y becomes 23.
                // The height is unchanged. The object then receives that cell's block from the
                // newly loaded chunk.
                final int nx = i%2 == 1 ? k.x : i == 0 ? 23 : 0, ny = i%2 == 0 ? k.y : i == 1 ? 0 : 23;
                final int nz = k.z; assert Math.abs(nx-k.x) == 23 || Math.abs(ny-k.y) == 23 :
                    "Not a neighbour: "+k+" vs "+nx+", "+ny;
                NeighborSensitiveChunkObject nso = (NeighborSensitiveChunkObject)o;
                nso.neighbor(chunk, nx, ny, nz, chunk.get(nx, ny, nz));
            }
        }
    }

    public boolean getModelCreationPermit()
    {
        // The permit is granted only when the countdown has reached zero, and granting it restarts
        // the countdown at 4.
        if (permitTimer <= 0)
        {
            permitTimer = 4;
            return true;
        }
        else
            return false;
    }
}
