/*
 * Holds one column of cubes, 24 by 24 by 48, as a flat byte array indexed z*576 + y*24 + x,
 * together with the chunk objects placed in it, and moves that data between disk, simulation and
 * the GPU. The constructor starts a daemon thread that reads the chunk file at a paced rate. On
 * any read error it fills the array through the generator instead, then hands the result to a
 * ChunkSyncState, which every later data and object access goes through. While loaded, renderChunk
 * streams the bytes into a 3D texture a few rows per frame, and set keeps that texture, the cached
 * mesh and neighbouring objects in step with each edit. step decays damage and regrows grass on
 * exposed dirt, and dispose frees GPU resources and starts a paced writer that saves to a
 * temporary file before replacing the real one.
 */
package mini.excavate;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GL3;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mini.excavate.chunkobjects.ChunkObject;
import mini.excavate.chunkobjects.ChunkObjectIO;
import mini.excavate.chunkobjects.CollidableChunkObject;
import mini.excavate.chunkobjects.NeighborSensitiveChunkObject;
import mini.excavate.cubes.Cube;
import mini.excavate.cubes.CubeImpl;
import mini.excavate.cubes.CubeWithChunkObjectImpl;

import owg.util.Asserter;
import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.HPRI;
import owg.util.opengl.models.VertexF;

public class Chunk {
    public static final String FNAME_PREFIX = "echunk";
    public static final String FNAME_SUFFIX = ".bin";
    public static final String TMP_FNAME_SUFFIX = ".tmp";
    /** The cube counts along x and y, and along z. */
    public static final int SIZE = Excavate.CHUNK_SIZE, SIZE_Z = Excavate.HEIGHT;

    /**
     * Four zero bytes handed to the state as the object data whenever the chunk is generated
     * instead of read from a file.
     */
    @SuppressWarnings("PMD.MutableStaticState")
    private static final byte[] NO_OBJECTS = new byte[4];

    /**
     * Rows of 24 bytes pushed into the 3D texture per renderChunk call; at 4, the 24*48 = 1152
     * rows of a chunk take 288 frames to upload.
     */
    private static final int ROWS_PER_FRAME = 4;
    /**
     * Written with writeChars at the start of every save; the last three characters are the
     * numeric version, and the reader accepts versions from 2 up to that number.
     */
    public static final String FILE_VERSION_STRING = "VERSION_003";
    /**
     * At most this many partly damaged cubes are tracked; doDamage evicts the least recently hit
     * entry to make room for a new one.
     */
    private static final int MAX_DESTRUCTION_PROGRESS_SIZE = 10;

    /**
     * The cube bytes and the object table are only ever read and changed through this state
     * object.
     */
    public final ChunkSyncState state;
    /**
     * Two pixel-unpack buffers used alternately while the texture is streamed; null before the
     * first render and again once the upload has finished or the chunk is disposed.
     */
    private int[] pbo;

    /**
     * Builds the save file for chunk coordinates x and y; for example x=3, y=-2 gives
     * echunk_3_-2.bin inside the chunks directory.
     */
    public static File file(int x, int y) {
        return new File(Excavate.CHUNKS_DIR, FNAME_PREFIX + "_" + x + "_" + y + FNAME_SUFFIX);
    }

    /**
     * Same name with the .tmp suffix; dispose writes here first, and the real file is replaced
     * only after the full write has been closed.
     */
    public static File tmpFile(int x, int y) {
        return new File(Excavate.CHUNKS_DIR, FNAME_PREFIX + "_" + x + "_" + y + TMP_FNAME_SUFFIX);
    }

    /**
     * Which of the two PBOs holds the rows that the next renderChunk call copies into the texture.
     */
    private int pboIndex = 0;
    /**
     * GL name of the 24x24x48 single-channel 3D texture; 0 means it has not been created yet.
     */
    private int tex3D = 0;
    /**
     * Count of bytes already copied into the texture, always a multiple of 24 and at most 24*24*48
     * = 27648; rows at or beyond this offset are still waiting for the progressive upload.
     */
    private int uploaded = 0;
    /**
     * Highest z layer known to contain a non-zero byte; it bounds the slice rendering and the
     * grass scan in step.
     */
    private int blockLimit = 0;
    /**
     * Cached face mesh built by genModel when nothing else is pending; any changed cube disposes
     * it, and rendering falls back to texture slices until it is rebuilt.
     */
    private HPRI model = null;
    /**
     * Rows changed after they were uploaded, stored as Point(y, z); renderChunk re-sends each row
     * once and removes it.
     */
    LinkedHashSet<Point> dirtyLines = new LinkedHashSet<>();
    /**
     * Damage fraction per cube in insertion order, from 0 up to just below 1; the first key is the
     * least recently damaged one.
     */
    LinkedHashMap<Point3, Double> destructionProgress = new LinkedHashMap<>();
    public final ChunkGrid grid;
    /**
     * Column visited by the next grass check in step; it walks the 24x24 grid in row order and
     * wraps around.
     */
    private int simX = 0, simY = 0;
    protected final int chunkX;
    protected final int chunkY;
    /**
     * Shared between the loader thread and dispose: true while a load is wanted. Clearing it makes
     * the loader stop early and drop its result instead of passing it to the state.
     */
    private volatile boolean read = false;
    /**
     * Set to null by the loader just before it finishes, so joinLoaderThread can skip joining once
     * the load is done.
     */
    private volatile Thread readThread = null;
    private ChunkGen gen;

    /**
     * Starts the asynchronous load as soon as the chunk is built. desiredTimeInMillis is the time
     * budget the reader or generator spreads its work over by sleeping between layers.
     */
    public Chunk(final ChunkGrid grid, ChunkGen gen, int chunkX, int chunkY, final int desiredTimeInMillis) {
        this.state = new ChunkSyncState(this);
        this.gen = gen;
        this.grid = grid;
        this.chunkX = chunkX;
        this.chunkY = chunkY;
        // Prepare for threaded loading.
        final File f = file(chunkX, chunkY);
        // Must be set before the thread starts, because the reader checks it in every loop and
        // delivers nothing if it is false.
        read = true;
        readThread = new Thread() {
            @SuppressWarnings({"PMD.AvoidDuplicateLiterals", "PMD.AvoidInstantiatingObjectsInLoops"})
            @Override
            public void run() {
                byte[] readData;
                byte[] readObjects;
                // Sizes mirror the cube layout: the whole 24*24*48 array, one row of 24 bytes, and
                // one z layer of 576 bytes, giving 48 pacing points.
                final int BUF_LEN = 24 * 24 * 48;
                final int ROW_LEN = 24;
                final int FLUSH_LEN = 24 * 24;
                final int FLUSHES = BUF_LEN / FLUSH_LEN;
                short version;
                readData = new byte[BUF_LEN];
                readObjects = null;
                // Takes the last three characters of the version string, so VERSION_003 yields 3.
                final short currentVersion = Short.parseShort(FILE_VERSION_STRING.substring(FILE_VERSION_STRING.length() - 3));
                long t0 = System.currentTimeMillis();
                try (InputStream fin = new FileInputStream(f);
                    DataInputStream dis = new DataInputStream(fin);) {
                    // The header is the version prefix and its three digits, then an int byte
                    // count, then that many object bytes, then the raw cube bytes in z, y, x
                    // order.
                    version = readVersion(dis);
                    if (version < 2) {
                        throw new IOException("File version too old: " + version);
                    }
                    if (version > currentVersion) {
                        throw new IOException("File version more recent than current"
                                            + "version (" + currentVersion + "): " + version);
                    }
                    // The count covers everything up to the cube bytes, including the 4-byte
                    // object count the writer puts in front of the serialized objects, so it can
                    // be stored in one array.
                    int nObjectBytes = dis.readInt();
                    readObjects = new byte[nObjectBytes];
                    {
                        int nRead = 0;
                        // Reads from the raw stream, since the DataInputStream only wrapped it for
                        // the header, and loops because a single read may return fewer bytes than
                        // asked for.
                        while (read && (nRead < nObjectBytes)) {
                            int r = fin.read(readObjects, nRead, nObjectBytes - nRead);
                            if (r == -1) {
                                throw new IOException("Unexpected end of file! Got " + nRead + " object bytes out of " + nObjectBytes);
                            }
                            nRead += r;
                        }
                    }
                    int ii = 0;
                    // Row loop: z counts finished layers and is only advanced at layer boundaries
                    // inside the pacing block.
                    for (int z = 0; read && (z < FLUSHES);) {
                        assert ii < readData.length : "Read cannot take longer than " + readData.length + " operations!";
                        int totalRead = 0;
                        do {
                            // Asks only for the rest of the current row, so each byte range is
                            // checked once, whether or not the stream returns the whole row at
                            // once.
                            int r = fin.read(readData, ii + totalRead, ROW_LEN - totalRead);
                            if (r == -1) {
                                throw new IOException("Unexpected end of file! Got " + ii + " chunk data bytes out of " + readData.length);
                            }
                            for (int i = 0; i < r; i++) {
                                // Every byte must index a cube type; an out-of-range value aborts
                                // the read, and the catch block regenerates the whole chunk
                                // instead.
                                int val = readData[ii + totalRead + i] & 0xff;
                                if (val >= Excavate.CUBES.length) {
                                    throw new IOException("Bad value in chunk " + f + " at offset " + (ii + totalRead + i) + " in chunk data: " + val);
                                }
                            }
                            totalRead += r;
                        } while (totalRead < ROW_LEN);
                        ii += ROW_LEN;
                        // After each full layer, sleeps until its share of the budget has elapsed;
                        // with 480 ms, the step where z is 10 is scheduled at 480*10/48 = 100 ms
                        // after t0.
                        if (ii % FLUSH_LEN == 0) {
                            long scheduledTime = desiredTimeInMillis * z++ / FLUSHES;
                            long currentTime = System.currentTimeMillis();
                            long aheadOfTime = (t0 + scheduledTime) - currentTime;
                            if (aheadOfTime > 0) {
                                Calc.forceSleep(aheadOfTime);
                            }
                        }
                    }
                } catch (IOException e) {
                    // Any read failure, a missing file included, falls back to generation, and the
                    // result is tagged with the current version; only errors other than a missing
                    // file are printed.
                    version = currentVersion;
                    if (!(e instanceof FileNotFoundException)) {
                        e.printStackTrace();
                    }
                    // Generate chunk
                    int lostTime = (int)(System.currentTimeMillis() - t0);
                    readObjects = NO_OBJECTS;
                    // Clears any bytes left by the partial read before the generator writes into
                    // the array.
                    Arrays.fill(readData, (byte)0);
                    // The supplier reads the live flag, so a dispose during generation can stop
                    // the generator.
                    runChunkGen(readData, () -> { return read; }, desiredTimeInMillis - lostTime);
                }
                // Cleared before delivery, so a caller of joinLoaderThread after this point does
                // not wait.
                readThread = null;
                // Store result.
                if (read) {
                    read = false;
                    state.loadComplete(readData, readObjects, version);
                }
            }

            @SuppressWarnings("AutoBoxing")
            private short readVersion(DataInputStream fin) throws IOException {
                char[] chars = new char[FILE_VERSION_STRING.length() - 3];
                for (int i = 0; i < (FILE_VERSION_STRING.length() - 3); i++) {
                    chars[i] = fin.readChar();
                    if (chars[i] != FILE_VERSION_STRING.charAt(i)) {
                        throw new IOException("Expected: " + FILE_VERSION_STRING + ", got: \"" + new String(chars, 0, i + 1) + "\" (" + ((int)chars[i]) + ")");
                    }
                }
                for (int i = 0; i < 3; i++) {
                    chars[i] = fin.readChar();
                }
                String number = new String(chars, 0, 3);
                try {
                    return Short.parseShort(number);
                } catch (NumberFormatException e) {
                    throw new IOException("Expexted file version number, got: " + number);
                }
            }
        };
        // Daemon, so a pending load never keeps the JVM alive.
        readThread.setDaemon(true);
        readThread.start();
    }

    /**
     * Lets the generator fill data for this chunk; it is expected to poll read and stop when it
     * returns false, within the given time budget.
     */
    public void runChunkGen(byte[] data, BooleanSupplier read, int desiredTimeInMillis) {
        gen.crawl(this, data, read, desiredTimeInMillis);
    }

    @SuppressWarnings("AutoBoxing")
    public boolean doDamage(int xx, int yy, int zz, double amount) {
        int type = state.getData()[zz * (24 * 24) + yy * 24 + xx] & 0xff;
        Cube cube = Excavate.CUBES[type];
        double durability = cube.impl.getDurability();
        if (durability < 0) {
            return false;
        }
        Point3 key = new Point3(xx, yy, zz);
        // Removing and re-inserting the key moves it to the end of the insertion order, so the
        // eviction below always drops the cube hit least recently.
        Double damage = destructionProgress.remove(key);
        if (damage == null) {
            damage = amount / durability;
            // Eviction only happens for a new key; an existing one was just removed, so the size
            // cannot grow past the limit.
            if (destructionProgress.size() >= MAX_DESTRUCTION_PROGRESS_SIZE) {
                Asserter.check(destructionProgress.remove(destructionProgress.keySet().iterator().next()) != null);
            }
        } else {
            damage += amount / durability;
        }
        if (damage >= 1) {
            return true;
        }
        destructionProgress.put(key, damage);
        return false;
    }

    /**
     * World position at the centre of the cube in x and y, with z at the cube's bottom.
     */
    public double[] pos(int xx, int yy, int zz) {
        return new double[] {
            getWorldX() + xx + 0.5,
            getWorldY() + yy + 0.5,
            zz
        };
    }

    /**
     * Blocks until the loader has finished; the field is copied to a local first because the
     * loader nulls it from its own thread.
     */
    void joinLoaderThread() {
        Thread t = readThread;
        if (t != null) {
            try {
                long t0 = System.currentTimeMillis();
                t.join();
                System.out.println("Info: Chunk data Join t=" + (System.currentTimeMillis() - t0) + " & t=" + grid.ex.time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run where the GL context is current, since it frees the texture, PBOs and mesh
     * directly. When the chunk data is synced, it unloads its objects and returns a running writer
     * thread; otherwise it returns null.
     */
    public Thread dispose(final int desiredTimeInMillis) {
        GL3 gl = BogusCore.egl.getGL();
        if (tex3D != 0) {
            gl.glDeleteTextures(1, new int[] {tex3D}, 0);
            tex3D = 0;
        }
        if (pbo != null) {
            gl.glDeleteBuffers(2, pbo, 0);
            pbo = null;
        }
        if (model != null) {
            model.dispose(BogusCore.egl);
        }
        if (state.isSynced()) {
            for (ChunkObject obj : state.getObjects().values()) {
                obj.unload();
            }
        }
        // Stops an unfinished loader so it neither keeps reading nor delivers data to a disposed
        // chunk.
        read = false;
        if (state.isSynced()) {
            final File tf = tmpFile(chunkX, chunkY);
            final File ff = file(chunkX, chunkY);
            // The writer repeats the read format: version chars, byte count, object count,
            // serialized objects, then 48 layers of 24 rows, paced against desiredTimeInMillis
            // like the reader.
            Thread writeThread = new Thread() {
                @Override
                public void run() {
                    long t0 = System.currentTimeMillis();
                    OutputStream fout = null;
                    DataOutputStream foutdos = null;
                    try {
                        Calc.ensureWritable(tf);
                        fout = new FileOutputStream(tf);
                        foutdos = new DataOutputStream(fout);
                        foutdos.writeChars(FILE_VERSION_STRING);
                        // An object stored under several positions is written only once, and the
                        // count written after the length is the number of distinct objects.
                        HashSet<ChunkObject> objectSet = new HashSet<>();
                        byte[] writeObjects;
                        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
                             DataOutputStream bosdos = new DataOutputStream(bos)) {
                            for (ChunkObject obj : state.getObjects().values()) {
                                if (objectSet.add(obj)) {
                                    ChunkObjectIO.writeObject(Chunk.this, obj, bosdos);
                                }
                            }
                            // Closed explicitly so the buffered data is flushed into bos before
                            // toByteArray.
                            bosdos.close();
                            bos.close();
                            writeObjects = bos.toByteArray();
                        }
                        // Adds 4 for the object count that follows, so the reader's single byte
                        // count covers the count and the objects together.
                        foutdos.writeInt(writeObjects.length + 4);
                        foutdos.writeInt(objectSet.size());
                        fout.write(writeObjects);
                        // The first pause allows one 288th of the budget; for 600 ms that is 2 ms
                        // after t0.
                        long scheduledTime = desiredTimeInMillis / 48 / 6;
                        long currentTime = System.currentTimeMillis();
                        long aheadOfTime = (t0 + scheduledTime) - currentTime;
                        if (aheadOfTime > 0) {
                            Calc.forceSleep(aheadOfTime);
                        }
                        for (int z = 0, y = 0; z < 48;) {
                            fout.write(state.getData(), z * (24 * 24) + y * 24, 24);
                            y++;
                            if (y >= 24) {
                                y = 0;
                                z++;
                                // Layer z is scheduled at (1 + 4z/48)/6 of the budget, ending at
                                // five sixths; for 600 ms, layer 12 is due at (600 + 600)/6 = 200
                                // ms.
                                scheduledTime = (desiredTimeInMillis + (desiredTimeInMillis * 4 * z / 48)) / 6;
                                currentTime = System.currentTimeMillis();
                                aheadOfTime = (t0 + scheduledTime) - currentTime;
                                if (aheadOfTime > 0) {
                                    Calc.forceSleep(aheadOfTime);
                                }
                            }
                        }
                        fout.close();
                        Excavate.replace(tf, ff);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Calc.forceClose(foutdos);
                        Calc.forceClose(fout);
                        if (fout != null) {
                            tf.delete();
                        }
                    }
                }
            };
            // Not a daemon, so the JVM waits for a started save to finish before exiting.
            writeThread.setDaemon(false);
            writeThread.start();
            return writeThread;
        }
        return null;
    }

    /**
     * Draws nothing until the data is loaded. Each call either creates the texture, uploads
     * ROWS_PER_FRAME more rows through the PBO pair, or re-sends dirty rows. Only a call with none
     * of that work builds the mesh, and the chunk is drawn from the mesh if one exists and from
     * texture slices otherwise.
     */
    public void renderChunk() {
        byte[] data = state.getDataIfLoaded(false);
        if (data != null) {
            boolean idle = true;
            GL2GL3 gl = BogusCore.egl.getGL();
            // First call: allocates empty texture storage and both PBOs, and fills the second PBO
            // with the first rows, which the next call copies into the texture.
            if (tex3D == 0) {
                idle = false;
                int[] t = new int[1];
                gl.glGenTextures(1, t, 0);
                tex3D = t[0];
                BogusCore.egl.enableTexture(GL2.GL_TEXTURE_3D, 0, tex3D, 24, 24, 48);
                gl.glTexImage3D(GL2.GL_TEXTURE_3D, 0, GL2.GL_R8, 24, 24, 48, 0, GL2.GL_RED, GL2.GL_UNSIGNED_BYTE, null);
                gl.glTexParameteri(GL2.GL_TEXTURE_3D, GL2.GL_TEXTURE_WRAP_S, GL2.GL_CLAMP_TO_EDGE);
                gl.glTexParameteri(GL2.GL_TEXTURE_3D, GL2.GL_TEXTURE_WRAP_T, GL2.GL_CLAMP_TO_EDGE);
                gl.glTexParameteri(GL2.GL_TEXTURE_3D, GL2.GL_TEXTURE_WRAP_R, GL2.GL_CLAMP_TO_EDGE);
                gl.glTexParameteri(GL2.GL_TEXTURE_3D, GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_NEAREST);
                gl.glTexParameteri(GL2.GL_TEXTURE_3D, GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_NEAREST);
                pbo = new int[2];
                gl.glGenBuffers(2, pbo, 0);
                for (int i = 0; i < 2; i++) {
                    gl.glBindBuffer(GL2.GL_PIXEL_UNPACK_BUFFER, pbo[i]);
                    gl.glBufferData(GL2.GL_PIXEL_UNPACK_BUFFER, 24 * ROWS_PER_FRAME, null, GL2.GL_STREAM_DRAW);
                }
                // pbo[1] is still bound from the loop above, which is why it is the one mapped and
                // filled here.
                pboIndex = 1;
                ByteBuffer pboDrain = gl.glMapBuffer(GL2.GL_PIXEL_UNPACK_BUFFER, GL2.GL_WRITE_ONLY);
                pboDrain.put(data, 0, 24 * ROWS_PER_FRAME);
                gl.glUnmapBuffer(GL2.GL_PIXEL_UNPACK_BUFFER);
                gl.glBindBuffer(GL2.GL_PIXEL_UNPACK_BUFFER, 0);
            } else if (uploaded < 24 * 24 * 48) {
                idle = false;
                BogusCore.egl.enableTexture(GL2.GL_TEXTURE_3D, 0, tex3D, 24, 24, 48);
                gl.glBindBuffer(GL2.GL_PIXEL_UNPACK_BUFFER, pbo[pboIndex]);
                for (int i = 0; i < ROWS_PER_FRAME; i++) {
                    // Derives the layer and row of the next row from the byte offset; uploaded =
                    // 1200 gives z = 2, y = 2.
                    int z = uploaded / (24 * 24), y = (uploaded % (24 * 24)) / 24;
                    if (hasNonZero(data, uploaded, 24)) {
                        // Rows arrive in rising z order, so the last non-empty row seen sets the
                        // highest occupied layer.
                        blockLimit = z;
                    }
                    // With a PBO bound, the last argument is a byte offset into that buffer, not a
                    // pointer: row i of the staged block starts at i*24.
                    gl.glTexSubImage3D(GL2.GL_TEXTURE_3D, 0, 0, y, z, 24, 1, 1, GL2.GL_RED, GL2.GL_UNSIGNED_BYTE, i * 24);
                    uploaded += 24;
                    if (uploaded >= 24 * 24 * 48) {
                        break;
                    }
                }
                // Switches to the other buffer and re-specifies its storage before mapping, so
                // writing does not have to wait for the buffer just handed to GL.
                pboIndex = (pboIndex + 1) % 2;
                int len = Math.min(data.length - uploaded, 24 * ROWS_PER_FRAME);
                if (len > 0) {
                    gl.glBindBuffer(GL2.GL_PIXEL_UNPACK_BUFFER, pbo[pboIndex]);
                    gl.glBufferData(GL2.GL_PIXEL_UNPACK_BUFFER, 24 * ROWS_PER_FRAME, null, GL2.GL_STREAM_DRAW);
                    ByteBuffer pboDrain = gl.glMapBuffer(GL2.GL_PIXEL_UNPACK_BUFFER, GL2.GL_WRITE_ONLY);
                    pboDrain.put(data, uploaded, len);
                    gl.glUnmapBuffer(GL2.GL_PIXEL_UNPACK_BUFFER);
                }
                gl.glBindBuffer(GL2.GL_PIXEL_UNPACK_BUFFER, 0);
                // Once the whole array is in the texture the PBOs are no longer needed, and edits
                // go through dirtyLines instead.
                if (uploaded >= 24 * 24 * 48) {
                    gl.glDeleteBuffers(2, pbo, 0);
                    pbo = null;
                }
            }
            // Dirty rows are uploaded straight from the CPU array. A row above blockLimit that is
            // no longer empty raises the limit, and an edit on the limit layer may have emptied
            // it, so a downward search is run afterwards.
            boolean needsSearch = false;
            BogusCore.egl.enableTexture(GL2.GL_TEXTURE_3D, 0, tex3D, 24, 24, 48);
            for (Iterator<Point> it = dirtyLines.iterator(); it.hasNext();) {
                idle = false;
                Point p = it.next();
                int z = p.y, y = p.x, basePos = z * (24 * 24) + y * 24;
                gl.glTexSubImage3D(GL2.GL_TEXTURE_3D, 0, 0, y, z, 24, 1, 1, GL2.GL_RED, GL2.GL_UNSIGNED_BYTE,
                                        ByteBuffer.wrap(data).position(basePos));
                it.remove();
                if (z > blockLimit) {
                    if (hasNonZero(data, basePos, 24)) {
                        blockLimit = z;
                        needsSearch = false;
                    }
                } else if (z == blockLimit) {
                    needsSearch = true;
                    // else: z < blockLimit
                }
            }
            // Lowers blockLimit until a layer holds a non-zero byte, stopping at 0.
            if (needsSearch) {
                while ((blockLimit > 0) && !hasNonZero(data, blockLimit * (24 * 24), 24 * 24)) {
                    blockLimit--;
                }
            }
            // The mesh is only built on a frame with no other upload work, and only when the grid
            // grants a permit.
            if (idle && (model == null) && grid.getModelCreationPermit()) {
                genModel();
            }
            if (tex3D != 0) {
                MatrixStack mv = BogusCore.egl.modelviewMatrix();
                mv.push();
                mv.translatef(chunkX * 24, chunkY * 24, 0);
                // Without a mesh, the volume is drawn as slices along six axis directions. Each
                // direction is keyed by a signed component of the player's vx vector and the keys
                // are sorted in ascending order.
                if (model == null) {
                    ArrayList<Pair<Double, Integer>> drawingOrder = new ArrayList<>();
                    drawingOrder.add(new Pair<>(grid.ex.player.vx.z(),  0));
                    drawingOrder.add(new Pair<>(-grid.ex.player.vx.z(), 1));
                    drawingOrder.add(new Pair<>(grid.ex.player.vx.x(),  2));
                    drawingOrder.add(new Pair<>(-grid.ex.player.vx.y(), 3));
                    drawingOrder.add(new Pair<>(-grid.ex.player.vx.x(), 4));
                    drawingOrder.add(new Pair<>(grid.ex.player.vx.y(),  5));
                    // Casting the signum to int gives -1, 0 or 1, so keys closer than that still
                    // compare in the right order.
                    Collections.sort(drawingOrder, (Pair<Double, Integer> left, Pair<Double, Integer> right) -> {
                        //noinspection AutoBoxing
                        return (int)Math.signum(left.a - right.a);
                    });
                    int n;
                    // When photo is set all six directions are drawn; otherwise the one with the
                    // largest key is skipped.
                    if (grid.ex.photo != null) {
                        n = 5;
                    } else {
                        n = 4;
                    }
                    // Walks from the largest drawn key down to the smallest, so the smallest key
                    // is drawn last.
                    for (int i = n; i >= 0; i--) {
                        @SuppressWarnings("AutoBoxing")
                        Pair<Double, Integer> pair = drawingOrder.get(i);
                        mv.push();
                        // Draw the slices in layers of 8 cubes up to the highest non-empty layer.
                        for (int z = 0; z <= blockLimit; z += 8) {
                            grid.ex.voxelSlicer.enableUniform1f("baseZ", z);
                            grid.model[pair.b].render();
                            mv.translatef(0, 0, 8);
                        }
                        mv.pop();
                    }
                } else {
                    // The mesh covers the whole height in one draw, so the slice offset is reset
                    // to 0.
                    grid.ex.voxelSlicer.enableUniform1f("baseZ", 0);
                    model.render();
                }
                mv.pop();
            }
        }
    }

    /**
     * Steps every loaded object, decays stored damage, and once the texture is fully uploaded with
     * no pending rows, checks one column per call for dirt that should become grass; a full sweep
     * of 576 columns takes 576 calls.
     */
    public void step() {
        Hashtable<Point3,ChunkObject> objects = state.getObjectsIfLoaded(true);
        if (objects != null) {
            for (ChunkObject obj: objects.values()) {
                obj.step();
            }
        }
        @SuppressWarnings("AutoBoxing")
        Map.Entry<Point3, Double>[] buf = destructionProgress.entrySet().toArray((Map.Entry<Point3, Double>[])(new Map.Entry[destructionProgress.size()]));
        for (Map.Entry<Point3, Double> e : buf) {
            Point3 k = e.getKey();
            //noinspection MagicNumber
            int type = state.getData()[k.z * (24 * 24) + k.y * 24 + k.x] & 0xff;
            Cube cube = Excavate.CUBES[type];
            double durability = cube.impl.getDurability();

            //noinspection MagicNumber
            double damage = e.getValue() - (1. / 300 / durability);
            if (damage < 0) {
                destructionProgress.remove(k);
            } else {
                destructionProgress.put(k, damage);
            }
        }
        byte[] data = state.getDataIfLoaded(true);
        if ((data != null) && dirtyLines.isEmpty() && (uploaded >= 24 * 24 * 48)) {
            // Scans down from the highest occupied layer to the first cube with isSolid of at
            // least 2; if that top cube is dirt, it is replaced with the grass type for this world
            // position.
            for (int simZ = blockLimit; simZ >= 0; simZ--) {
                int bk = get(simX, simY, simZ);
                if (Excavate.CUBES[bk].impl.isSolid(this, simX, simY, simZ) < 2) {
                    continue;
                }
                if (bk == Cube.DIRT.ordinal()) {
                    try {
                        set(simX, simY, simZ, grid.ex.gen.getGrassAt(getWorldX() + simX, getWorldY() + simY).ordinal(), null);
                    } catch (PlacementException e) {
                        throw new RuntimeException(e);
                    }
                }
                break;
            }
            // Advances x first, then y, wrapping both at 24.
            if (++simX >= 24) {
                simX = 0;
                if (++simY >= 24) {
                    simY = 0;
                }
            }
        }
    }

    /**
     * Draws the loaded objects, then overlays a crack texture on each damaged cube using multiply
     * blending, a negative polygon offset and depth writes off, and restores those settings at the
     * end.
     */
    public void renderObjects() {
        Hashtable<Point3,ChunkObject> objects = state.getObjectsIfLoaded(false);
        if (objects != null) {
            for (ChunkObject obj: objects.values()) {
                obj.render(true);
            }
        }
        Tex breakTexture = TextureLib.tex("break");
        BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
        BogusCore.egl.setPolygonOffset(-1, -1);
        BogusCore.egl.setDepthMask(false);
        for (Map.Entry<Point3, Double> e: destructionProgress.entrySet()) {
            int value;
            Cube type;
            //noinspection AutoBoxing
            BogusCore.egl.enableTexture2D(breakTexture, Calc.limit((int)(e.getValue() * (double)breakTexture.length), 0, breakTexture.length));
            Point3 k = e.getKey();
            value = get(k);
            type = Excavate.CUBES[value];
            boolean drawCube = true;
            // Cubes backed by a chunk object draw the object itself with the crack texture scaled
            // 16 times; the cube outline is only drawn as well when isSolid returns 3 or more.
            if (type.impl instanceof CubeWithChunkObjectImpl) {
                if (type.impl.isSolid(this, k.x, k.y, k.z) < 3) {
                    drawCube = false;
                }
                ChunkObject obj = getObject(k);
                BogusCore.egl.textureMatrix().push();
                //noinspection MagicNumber
                BogusCore.egl.textureMatrix().scalef(16, 16, 1);
                obj.render(false);
                BogusCore.egl.textureMatrix().pop();
            }
            if (drawCube) {
                BogusCore.egl.modelviewMatrix().push();
                BogusCore.egl.modelviewMatrix().translatef(getWorldX() + k.x, getWorldY() + k.y, k.z);
                grid.ex.misc.nwbCube.render();
                BogusCore.egl.modelviewMatrix().pop();
            }
        }
        BogusCore.egl.setDepthMask(true);
        BogusCore.egl.setPolygonOffset(0, 0);
        BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
    }

    /**
     * Builds one mesh of all exposed faces. A cell counts as filled when its byte is 0x20 or more,
     * and a face is emitted when the neighbouring cell in that direction is not filled or lies
     * outside the chunk.
     */
    private void genModel() {
        assert model == null;
        HPRF model;
        model = BogusCore.egl.genModel(this + "Model", true, true, 4, 3, false, 0, 3, 3);
        this.model = model;
        // One vertex map per face direction: corners are shared only between faces of the same
        // direction, because each direction gives the vertex its own texture coordinates.
        HashMap<V3F, Integer> tvinds = new HashMap<>();
        HashMap<V3F, Integer> bvinds = new HashMap<>();
        HashMap<V3F, Integer> evinds = new HashMap<>();
        HashMap<V3F, Integer> nvinds = new HashMap<>();
        HashMap<V3F, Integer> wvinds = new HashMap<>();
        HashMap<V3F, Integer> svinds = new HashMap<>();
        byte[] data = state.getData();
        int off = 0;
        // Offsets added to a vertex position to form its 3D texture coordinate, half a cube back
        // into the cube that owns the face; a top face at height z+1 with TT samples at z+0.5.
        float[] TT = new float[] {0, 0, -0.5f};
        float[] TB = new float[] {0, 0, 0.5f};
        float[] TE = new float[] {-0.5f, 0, 0};
        float[] TN = new float[] {0, 0.5f, 0};
        float[] TW = new float[] {0.5f, 0, 0};
        float[] TS = new float[] {0, -0.5f, 0};
        for (int z = 0; z < 48; z++) {
            for (int y = 0; y < 24; y++) {
                for (int x = 0; x < 24; x++) {
                    @SuppressWarnings("MagicNumber")
                    boolean active = (data[off] & 0xff) >= 0x20;
                    if (!active) {
                        off++;
                        continue;
                    }
                    float[] v000 = new float[] {x + 0, y + 0, z + 0};
                    float[] v100 = new float[] {x + 1, y + 0, z + 0};
                    float[] v010 = new float[] {x + 0, y + 1, z + 0};
                    float[] v110 = new float[] {x + 1, y + 1, z + 0};
                    float[] v001 = new float[] {x + 0, y + 0, z + 1};
                    float[] v101 = new float[] {x + 1, y + 0, z + 1};
                    float[] v011 = new float[] {x + 0, y + 1, z + 1};
                    float[] v111 = new float[] {x + 1, y + 1, z + 1};
                    // Only faces bordering a non-solid neighbour (or the chunk edge) are emitted.
                    if (!((z < 47) && (((data[(z + 1) * (24 * 24) + y * 24 + x]) & 0xff) >= 0x20))) {
                        int
                        i0 = vertex(model, tvinds, v001, TT, x, y, 0.0625f),
                        i1 = vertex(model, tvinds, v011, TT, x, y + 1, 0.0625f),
                        i2 = vertex(model, tvinds, v101, TT, x + 1, y, 0.0625f),
                        i3 = vertex(model, tvinds, v111, TT, x + 1, y + 1, 0.0625f);
                        model.quad(i2, i3, i0, i1);
                    }
                    // The same neighbour test follows for the bottom, x+1, y-1, x-1 and y+1 faces;
                    // the quads use differing corner orders to match each face's orientation.
                    if (!((z > 0) && (((data[(z - 1) * (24 * 24) + y * 24 + x]) & 0xff) >= 0x20))) {
                        int
                        i0 = vertex(model, bvinds, v000, TB, x, y, 0.1875f),
                        i1 = vertex(model, bvinds, v010, TB, x, y + 1, 0.1875f),
                        i2 = vertex(model, bvinds, v100, TB, x + 1, y, 0.1875f),
                        i3 = vertex(model, bvinds, v110, TB, x + 1, y + 1, 0.1875f);
                        model.quad(i0, i1, i2, i3);
                    }
                    if (!((x < 23) && (((data[z * (24 * 24) + y * 24 + (x + 1)]) & 0xff) >= 0x20))) {
                        int
                        i0 = vertex(model, evinds, v100, TE, 24 - y, 48 - z, 0.3125f),
                        i1 = vertex(model, evinds, v101, TE, 24 - y, 48 - z - 1, 0.3125f),
                        i2 = vertex(model, evinds, v110, TE, 24 - y - 1, 48 - z, 0.3125f),
                        i3 = vertex(model, evinds, v111, TE, 24 - y - 1, 48 - z - 1, 0.3125f);
                        model.quad(i2, i3, i0, i1);
                    }
                    if (!((y > 0) && (((data[z * (24 * 24) + (y - 1) * 24 + x]) & 0xff) >= 0x20))) {
                        int
                        i0 = vertex(model, nvinds, v000, TN, 24 - x, 48 - z, 0.4375f),
                        i1 = vertex(model, nvinds, v001, TN, 24 - x, 48 - z - 1, 0.4375f),
                        i2 = vertex(model, nvinds, v100, TN, 24 - x - 1, 48 - z, 0.4375f),
                        i3 = vertex(model, nvinds, v101, TN, 24 - x - 1, 48 - z - 1, 0.4375f);
                        model.quad(i2, i3, i0, i1);
                    }
                    if (!((x > 0) && (((data[z * (24 * 24) + y * 24 + x - 1]) & 0xff) >= 0x20))) {
                        int
                        i0 = vertex(model, wvinds, v000, TW, y, 48 - z, 0.5625f),
                        i1 = vertex(model, wvinds, v001, TW, y, 48 - z - 1, 0.5625f),
                        i2 = vertex(model, wvinds, v010, TW, y + 1, 48 - z, 0.5625f),
                        i3 = vertex(model, wvinds, v011, TW, y + 1, 48 - z - 1, 0.5625f);
                        model.quad(i0, i1, i2, i3);
                    }
                    if (!((y < 23) && (((data[z * (24 * 24) + (y + 1) * 24 + x]) & 0xff) >= 0x20))) {
                        int
                        i0 = vertex(model, svinds, v010, TS, x, 48 - z, 0.6875f),
                        i1 = vertex(model, svinds, v011, TS, x, 48 - z - 1, 0.6875f),
                        i2 = vertex(model, svinds, v110, TS, x + 1, 48 - z, 0.6875f),
                        i3 = vertex(model, svinds, v111, TS, x + 1, 48 - z - 1, 0.6875f);
                        model.quad(i0, i1, i2, i3);
                    }
                    off++;
                }
            }
        }
        // Finalises the mesh; it stays cached until set disposes it after an edit.
        model.end(BogusCore.egl);
    }

    /**
     * Returns the index of the vertex at this position in the given direction's map, adding a new
     * vertex only on first use. A new index is the vertex list size before the add, so indices run
     * 0, 1, 2 in creation order.
     */
    private static int vertex(HPRF model, HashMap<V3F, Integer> tvinds, float[] position, float[] texTranslate, float texX, float texY, float texZ) {
        V3F key = new V3F(position, 0);
        Integer i = tvinds.get(key);
        if (i != null) {
            return i;
        }
        i = model.getVListSize();
        tvinds.put(key, i);
        float[] tv = new float[] {position[0] + texTranslate[0], position[1] + texTranslate[1], position[2] + texTranslate[2]};
        model.addVertex(new VertexF(position, null, null, tv, new float[] {texX, texY, texZ}));
        return i.intValue();
    }

    /**
     * True if any byte from basePos to basePos + chunkSize - 1 is non-zero.
     */
    private boolean hasNonZero(byte[] data, int basePos, int chunkSize) {
        for (int i = basePos; i < basePos + chunkSize; i++) {
            if (data[i] != 0) {
                return true;
            }
        }
        return false;
    }

    public int get(Point3 localPosition) {
        return get(localPosition.x, localPosition.y, localPosition.z);
    }

    /**
     * Reads the cube type at a local position without bounds checks, so coordinates must already
     * lie inside 0-23, 0-23 and 0-47.
     */
    public int get(int localX, int localY, int localZ) {
        byte[] data = state.getData();
        return data[localZ * 576 + localY * 24 + localX] & 0xff;
    }

    public int getIfLoaded(Point3 localPosition) {
        return getIfLoaded(localPosition.x, localPosition.y, localPosition.z);
    }

    /**
     * Same lookup, but returns -1 instead of waiting when the data is not loaded; the flag passed
     * to the state depends on whether the current pass ID is 3.
     */
    public int getIfLoaded(int localX, int localY, int localZ) {
        byte[] data = state.getDataIfLoaded(grid.ex.list.getPassID() != 3);
        if (data == null) {
            return -1;
        }
        //noinspection MagicNumber
        return data[localZ * 576 + localY * 24 + localX] & 0xff;
    }

    /**
     * Sets the cube to air, handing the old cube's drop to replacementDestination; a
     * PlacementException is rethrown unchecked.
     */
    public void clear(int projHitX, int projHitY, int projHitZ, Inventory replacementDestination) {
        try {
            set(projHitX, projHitY, projHitZ, Cube.AIR.ordinal(), replacementDestination);
        } catch (PlacementException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("PMD.AvoidReassigningParameters")
    public int set(Point3 off, int value, Inventory replacementDestination) throws PlacementException {
        return set(off.x, off.y, off.z, value, replacementDestination);
    }

    /**
     * Replaces one cube and returns the previous type. A z outside 0-47 throws the checked
     * PlacementException, while bad x, y or type values throw unchecked exceptions. An unchanged
     * value only clears the cube's damage.
     */
    public int set(int localX, int localY, int localZ, int value, Inventory replacementDestination) throws PlacementException {
        if (localZ < 0) {
            throw new PlacementException("Block is too low...");
        }
        if (localZ >= 48) {
            throw new PlacementException("Block is too high...");
        }
        if ((localX < 0) || (localX >= 24)) {
            throw new RuntimeException("x out of bounds: " + localX + " / " + 24);
        }
        if ((localY < 0) || (localY >= 24)) {
            throw new RuntimeException("y out of bounds: " + localY + " / " + 24);
        }
        if ((value < 0) || (value >= Excavate.CUBES.length)) {
            throw new RuntimeException("Cube value out of bounds: " + value + " / " + Excavate.CUBES.length);
        }
        // Any damage on the old cube is discarded, even when the value does not change.
        destructionProgress.remove(new Point3(localX, localY, localZ));
        byte[] data = state.getData();
        int pos = localZ * (24 * 24) + localY * 24 + localX;
        int oldValue = data[pos] % 255;
        if (oldValue != value) {
            // Grass placed beneath a cube with isSolid of at least 2 is stored as dirt instead.
            if ((localZ < 47) && (value == grid.ex.gen.getGrassAt(getWorldX() + localX, getWorldY() + localY).ordinal())) {
                int topBlockValue = get(localX, localY, localZ + 1);
                if (Excavate.CUBES[topBlockValue].impl.isSolid(this, localX, localY, localZ + 1) >= 2) {
                    value = Cube.DIRT.ordinal();
                }
            }
            data[pos] = (byte)value;
            Point3[] neighborDirs = new Point3[] {
                new Point3(0, 0, -1),
                new Point3(0, 0, 1),
                new Point3(1, 0, 0),
                new Point3(0, -1, 0),
                new Point3(-1, 0, 0),
                new Point3(0, 1, 0)
            };
            // The old cube's destroy runs after the new value is stored, so it sees the updated
            // array.
            if (oldValue != Cube.AIR.ordinal()) {
                Excavate.CUBES[oldValue].impl.destroy(this, localX, localY, localZ, replacementDestination);
            }
            // Only rows already in the texture are queued; rows at or beyond uploaded are picked
            // up by the progressive upload anyway.
            if (uploaded > pos) {
                dirtyLines.add(new Point(localY, localZ));
            }
            // The cached mesh no longer matches, so it is dropped and rendering falls back to
            // slices until a quiet frame rebuilds it.
            if (model != null) {
                model.dispose(BogusCore.egl);
                model = null;
            }
            // A solid cube placed on grass turns that grass into dirt through a recursive call
            // with no inventory.
            if ((localZ > 0)
            && (get(localX, localY, localZ - 1) == grid.ex.gen.getGrassAt(getWorldX() + localX, getWorldY() + localY).ordinal())
            && (Excavate.CUBES[value].impl.isSolid(this, localX, localY, localZ) >= 2)) {
                set(localX, localY, localZ - 1, Cube.DIRT.ordinal(), null);
            }
            // Notifies objects in the six neighbouring cells that react to neighbours. Neighbours
            // are looked up by world coordinates, so cells in adjacent chunks are reached too.
            for (int i = 0; i < 6; i++) {
                int gx = getWorldX() + localX + neighborDirs[i].x, gy = getWorldY() + localY + neighborDirs[i].y;
                Chunk ch = grid.getChunk(gx, gy);
                if (ch != null) {
                    int chx = gx - ch.getWorldX(), chy = gy - ch.getWorldY();
                    ChunkObject obj = ch.getObject(new Point3(chx, chy, localZ + neighborDirs[i].z));
                    if ((obj != null) && (obj instanceof NeighborSensitiveChunkObject)) {
                        ((NeighborSensitiveChunkObject)obj).neighbor(this, localX, localY, localZ, value);
                    }
                }
            }
        }
        return oldValue;
    }

    /**
     * World coordinate of local x = 0, e.g. chunk 2 starts at 48.
     */
    public int getWorldX() {
        return chunkX * 24;
    }

    public int getWorldY() {
        return chunkY * 24;
    }

    /**
     * Reports contacts between a moving subject and nearby solid cubes, then lets nearby
     * collidable objects test themselves. Nothing happens until the data is loaded.
     */
    public void testCollision(PhysicsObject subject, byte passIndex) {
        byte[] data = state.getDataIfLoaded(true);
        if (data == null) {
            return;
        }
        // The subject's cell relative to this chunk, taken at half its height. hr and vr widen the
        // search by the subject's size plus one step of its speed.
        int rX = (int)(subject.pos.x() - getWorldX()), rY = (int)(subject.pos.y() - getWorldY()), rZ = (int)(subject.pos.z() + subject.height / 2);
        int hr = (int)(1 + subject.radius + Calc.dist(subject.speed.x(), subject.speed.y()));
        int vr = (int)(1 + subject.height / 2 + Math.abs(subject.speed.z()));
        int sy, ey, dy;
        // The cells are visited in the direction of motion with an exclusive end; moving in +y
        // from rY = 5 with hr = 2 visits rows 3 to 7.
        if (subject.speed.y() < 0) {
            sy = Math.min(23, rY + hr);
            ey = Math.max(0, rY - hr) - 1;
            dy = -1;
        } else {
            sy = Math.max(0, rY - hr);
            ey = Math.min(23, rY + hr) + 1;
            dy = 1;
        }
        // An empty range means the subject's reach does not overlap this chunk on that axis.
        if ((ey - sy) * dy <= 0) {
            return;
        }
        int sx, ex, dx;
        if (subject.speed.x() < 0) {
            dx = -1;
            sx = Math.min(23, rX + hr);
            ex = Math.max(0, rX - hr) - 1;
        } else {
            dx = 1;
            sx = Math.max(0, rX - hr);
            ex = Math.min(23, rX + hr) + 1;
        }
        if ((ex - sx) * dx <= 0) {
            return;
        }
        for (int zz = Math.max(0, rZ - vr); zz <= Math.min(47, rZ + vr); zz++) {
            int iBaseZ = zz * 576;
            for (int yy = sy; yy != ey; yy += dy) {
                int iBaseY = iBaseZ + yy * 24;
                for (int xx = sx; xx != ex; xx += dx) {
                    //noinspection MagicNumber
                    CubeImpl cube = Excavate.CUBES[data[iBaseY + xx] & 0xff].impl;
                    //noinspection MagicNumber
                    if (cube.isSolid(this, xx, yy, zz) < 3) {
                        continue;
                    }
                    // The contact point is the subject's position clamped onto the cube's unit
                    // footprint, at the cube's bottom z; only cubes with isSolid of 3 or more take
                    // part.
                    double cubeX0 = getWorldX() + xx;
                    double cubeY0 = getWorldY() + yy;
                    byte[] clamps = new byte[1];
                    double x = Calc.limit(subject.pos.x(), cubeX0, cubeX0 + 1, clamps, (byte)0);
                    double y = Calc.limit(subject.pos.y(), cubeY0, cubeY0 + 1, clamps, (byte)0);
                    subject.collisionPoint(cube, new V3D(x, y, zz), 1, clamps[0], passIndex);
                }
            }
        }
        // A set so that an object stored under several positions is tested once, in a stable
        // order; candidates are those whose cell overlaps the subject's box widened by its speed.
        LinkedHashSet<CollidableChunkObject> collisionCandidates = new LinkedHashSet<>();
        for (Map.Entry<Point3, ChunkObject> e: getObjectsIfLoaded().entrySet()) {
            Point3 p = e.getKey();
            if (!(e.getValue() instanceof CollidableChunkObject)) {
                continue;
            }
            if ((getWorldX() + p.x + 1 >= subject.pos.x() - subject.radius - Math.abs(subject.speed.x())) &&
                (getWorldX() + p.x <= subject.pos.x() + subject.radius + Math.abs(subject.speed.x())) &&
                (getWorldY() + p.y + 1 >= subject.pos.y() - subject.radius - Math.abs(subject.speed.y())) &&
                (getWorldY() + p.y <= subject.pos.y() + subject.radius + Math.abs(subject.speed.y())) &&
                (p.z + 1 >= subject.pos.z() - Math.abs(subject.speed.z())) &&
                (p.z <= subject.pos.z() + subject.height + Math.abs(subject.speed.z()))) {
                collisionCandidates.add((CollidableChunkObject)e.getValue());
            }
        }
        for (CollidableChunkObject obj: collisionCandidates) {
            obj.testCollision(subject, passIndex);
        }
    }

    /**
     * True if any collidable object whose cell overlaps the subject's bounding box reports an
     * intersection.
     */
    public boolean objectIntersects(PhysicsObject subject) {
        LinkedHashSet<CollidableChunkObject> collisionCandidates = new LinkedHashSet<>();
        for (Map.Entry<Point3, ChunkObject> e: getObjectsIfLoaded().entrySet()) {
            Point3 p = e.getKey();
            if (!(e.getValue() instanceof CollidableChunkObject)) {
                continue;
            }
            if ((subject.pos.x() - subject.radius <= getWorldX() + p.x + 1) &&
                (subject.pos.x() + subject.radius >= getWorldX() + p.x) &&
                (subject.pos.y() - subject.radius <= getWorldY() + p.y + 1) &&
                (subject.pos.y() + subject.radius >= getWorldY() + p.y) &&
                (subject.pos.z() + subject.height >= p.z) &&
                (subject.pos.z() <= p.z + 1)) {
                collisionCandidates.add((CollidableChunkObject)e.getValue());
            }
        }
        for (CollidableChunkObject obj: collisionCandidates) {
            if (obj.intersects(subject)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the subject against one unit cube, using the point on the cube's footprint nearest the
     * subject at the cell's bottom.
     */
    public boolean intersects(PhysicsObject subject, int cellX, int cellY, int cellZ) {
        double cubeX0 = getWorldX() + cellX;
        double cubeY0 = getWorldY() + cellY;
        double x = Calc.limit(subject.pos.x(), cubeX0, cubeX0 + 1);
        double y = Calc.limit(subject.pos.y(), cubeY0, cubeY0 + 1);
        return subject.intersects(new V3D(x, y, cellZ), 1);
    }

    /**
     * Like objectIntersects, but candidates only need a z within 0.33 below to 0.1 above the
     * object's cell, and each is asked whether the subject stands on it.
     */
    public boolean isOnObjectGround(PhysicsObject subject) {
        LinkedHashSet<CollidableChunkObject> collisionCandidates = new LinkedHashSet<>();
        for (Map.Entry<Point3, ChunkObject> e: getObjectsIfLoaded().entrySet()) {
            Point3 p = e.getKey();
            if (!(e.getValue() instanceof CollidableChunkObject)) {
                continue;
            }
            if ((subject.pos.x() - subject.radius <= getWorldX() + p.x + 1) &&
                (subject.pos.x() + subject.radius >= getWorldX() + p.x) &&
                (subject.pos.y() - subject.radius <= getWorldY() + p.y + 1) &&
                (subject.pos.y() + subject.radius >= getWorldY() + p.y) &&
                (subject.pos.z() > p.z - 0.33) &&
                (subject.pos.z() < p.z + 1 + 0.1)) {
                collisionCandidates.add((CollidableChunkObject)e.getValue());
            }
        }
        for (CollidableChunkObject obj: collisionCandidates) {
            if (obj.isOnGround(subject)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks whether the subject rests on the given cell, using the footprint point nearest the
     * subject at the cell's bottom.
     */
    public boolean isOnGround(PhysicsObject subject, int cellX, int cellY, int cellZ) {
        double cubeX0 = getWorldX() + cellX;
        double cubeY0 = getWorldY() + cellY;
        double x = Calc.limit(subject.pos.x(), cubeX0, cubeX0 + 1);
        double y = Calc.limit(subject.pos.y(), cubeY0, cubeY0 + 1);
        return subject.isOnGround(new V3D(x, y, cellZ), 1);
    }

    /**
     * Looks up the object registered at exactly this local position.
     */
    public ChunkObject getObject(Point3 offset) {
        return state.getObjects().get(offset);
    }

    /**
     * Read-only view of the objects, or null while they are not loaded; the flag passed to the
     * state depends on whether the pass ID is 3.
     */
    public Map<Point3, ChunkObject> getObjectsIfLoaded() {
        Hashtable<Point3, ChunkObject> objects = state.getObjectsIfLoaded(grid.ex.list.getPassID() != 3);
        if (objects == null) {
            return null;
        }
        return Collections.unmodifiableMap(objects);
    }

    public Map<Point3, ChunkObject> getObjects() {
        return Collections.unmodifiableMap(state.getObjects());
    }

    /**
     * Registers an object at a position; if one is already there, the table stays unchanged and a
     * PlacementException is thrown.
     */
    public void addObject(Point3 baseOffset, ChunkObject chunkObject) throws PlacementException {
        ChunkObject old = state.getObjects().putIfAbsent(baseOffset, chunkObject);
        if (old != null) {
            throw new PlacementException(this + " put " + chunkObject + " at " + baseOffset + " but there was already " + old);
        }
    }

    /**
     * Removes the entry only if it maps this position to this exact object, and the check fails
     * otherwise.
     */
    public void removeObject(Point3 baseOffset, ChunkObject chunkObject) {
        Asserter.check(state.getObjects().remove(baseOffset, chunkObject));
    }

    /**
     * Reports to the grid that this chunk's load has completed and synced.
     */
    public void loadedAndSynced() {
        grid.chunkLoadedAndSynced(this);
    }

    public boolean isLoadedAndSynced() {
        return state.isSynced();
    }

    /**
     * True once all 27648 bytes have reached the texture.
     */
    public boolean isUploaded() {
        if (uploaded >= 24 * 24 * 48) {
            return true;
        }
        return false;
    }
}
