/*
 * Double-buffers a texture for streaming pixel data to the GPU. create pairs the given Tex with a
 * deep copy and gives each its own pixel unpack buffer sized to subimage 0. Each upload writes
 * into the next texture in turn through that texture's buffer, and getTex then returns the other
 * one, so the texture handed out for drawing is never the one just written. The recentlyUploadedTo
 * state is all that links upload and getTex. Every GL call goes through BogusCore.egl, so calls
 * must run where its GL context is current.
 */
package fenlanix.util.tex;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import java.nio.ByteBuffer;

import owg.util.editor2d.entity.Disposable;
import owg.util.opengl.Tex;

public class AsyncTex implements Disposable
{
    public static AsyncTex create(Tex tex)
    {
        final Tex texClone = TexCloner.clone(tex);
        // Both buffers get the byte length of subimage 0, e.g. 196608 bytes for a 256x256 subimage
        // with three bytes per pixel.
        final int sizeInBytes = tex.data[0].length;
        return new AsyncTex(tex, texClone, createPbo(sizeInBytes), createPbo(sizeInBytes));
    }

    // Alternates between the two textures, so the one not being uploaded to can be drawn
    public void upload(byte[] data)
    {
        switch (recentlyUploadedTo)
        {
            case NONE:
            case SECOND:
                upload(data, firstPbo, firstTex);
                recentlyUploadedTo = LastUploadedTo.FIRST;
                break;
            case FIRST:
                upload(data, secondPbo, secondTex);
                recentlyUploadedTo = LastUploadedTo.SECOND;
                break;
        }
    }

    public Tex getTex()
    {
        // Before any upload NONE returns secondTex, the copy; after that, the texture not written
        // by the latest upload is returned.
        switch (recentlyUploadedTo)
        {
            case NONE:
            case FIRST:
                return secondTex;
            case SECOND:
                return firstTex;
        }

        throw new IllegalStateException("Unexpected value: " + recentlyUploadedTo);
    }

    @Override
    public void dispose(boolean isGLThread)
    {
        // Off the GL thread nothing is released, because deleting textures and buffers needs the
        // GL context.
        if (!isGLThread) return;

        final GL3 gl = BogusCore.egl.getGL();
        firstTex.destroy(BogusCore.egl);
        secondTex.destroy(BogusCore.egl);
        gl.glDeleteBuffers(2, new int[]{ firstPbo, secondPbo }, 0);
    }

    private AsyncTex(Tex firstTex, Tex secondTex, int firstPbo, int secondPbo)
    {
        this.firstTex = firstTex;
        this.secondTex = secondTex;
        this.firstPbo = firstPbo;
        this.secondPbo = secondPbo;
    }

    private void upload(byte[] data, int pboHandle, Tex tex)
    {
        // Precondition, checked only when assertions are enabled: data is exactly the size the
        // buffer was allocated with.
        assert data.length == tex.data[0].length;

        final GL3 gl = BogusCore.egl.getGL();

        BogusCore.egl.enableTexture2D(tex, 0);

        gl.glBindBuffer(GL3.GL_PIXEL_UNPACK_BUFFER, pboHandle);

        // The write-only mapping exposes the buffer's storage for the copy below; it must be
        // unmapped before GL may read from the buffer.
        ByteBuffer pboDrain = gl.glMapBuffer(GL3.GL_PIXEL_UNPACK_BUFFER, GL3.GL_WRITE_ONLY);

        {
            long start = System.nanoTime();

            pboDrain.put(data, 0, data.length);

            long took = System.nanoTime() - start;

            float tookMicro = took / 1000f;
            // Logs the copy time in microseconds and flags anything over 1000us: 2,500,000 ns
            // becomes 2500.0us and gets " !!! ".
            System.out.println("PBO DRAIN PUT took " + tookMicro + "us" + (tookMicro > 1000 ? " !!! " : ""));
        }

        gl.glUnmapBuffer(GL3.GL_PIXEL_UNPACK_BUFFER);

        long start = System.nanoTime();

        // With an unpack buffer bound, the final 0 is a byte offset into that buffer rather than a
        // client pointer, so the pixels come from the PBO filled above.
        gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0, 0, tex.width, tex.height, tex.format, GL.GL_UNSIGNED_BYTE, 0);

        long took = System.nanoTime() - start;

        float tookMicro = took / 1000f;
        System.out.println("GL TEX SUBIMAGE 2D took " + tookMicro + "us" + (tookMicro > 1000 ? " !!! " : ""));

        BogusCore.egl.disableTexture(0);
        // Unbinding the PBO stops later texture uploads from being read as offsets into this
        // buffer.
        gl.glBindBuffer(GL3.GL_PIXEL_UNPACK_BUFFER, 0);
    }

    private static int createPbo(int sizeInBytes)
    {
        final GL3 gl = BogusCore.egl.getGL();

        final int[] pboHandles = new int[1];
        gl.glGenBuffers(1, pboHandles, 0);

        final int pboHandle = pboHandles[0];

        gl.glBindBuffer(GL3.GL_PIXEL_UNPACK_BUFFER, pboHandle);
        // Allocates storage with no initial data; GL_STREAM_DRAW hints that contents are
        // respecified often and each used only a few times.
        gl.glBufferData(GL3.GL_PIXEL_UNPACK_BUFFER, sizeInBytes, null, GL3.GL_STREAM_DRAW);

        gl.glBindBuffer(GL3.GL_PIXEL_UNPACK_BUFFER, 0);

        return pboHandle;
    }

    private final Tex firstTex;
    private final Tex secondTex;

    private final int firstPbo;
    private final int secondPbo;

    private LastUploadedTo recentlyUploadedTo = LastUploadedTo.NONE;

    private enum LastUploadedTo
    {
        NONE, FIRST, SECOND,
    }
}
