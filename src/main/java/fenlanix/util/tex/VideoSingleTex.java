/*
 * Uploads each converted frame into a single Tex and destroys that texture on disposal. The egl
 * field also works as the disposed flag: disposeImpl sets it to null, and consumeFrameDataImpl
 * throws from then on.
 */
package fenlanix.util.tex;

import com.jogamp.opengl.GL;

import owg.util.opengl.EGL;
import owg.util.opengl.Tex;

public class VideoSingleTex extends VideoTexBase
{
    private EGL<? extends GL> egl;
    private final Tex tex;

    public VideoSingleTex(EGL<? extends GL> egl, VideoConverter videoConverter, Tex tex)
    {
        super(videoConverter);

        this.egl = egl;
        this.tex = tex;
    }

    @Override
    protected void consumeFrameDataImpl(byte[] frameData)
    {
        if (egl == null)
            throw new IllegalStateException("Cannot consume frame data after disposing!");

        // An array of the same length replaces the texture's buffer outright; otherwise only
        // frameData.length bytes are copied into the front of the existing buffer.
        if (frameData.length == tex.data[0].length)
            tex.data[0] = frameData;
        else
            System.arraycopy(frameData, 0, tex.data[0], 0, frameData.length);

        tex.update(egl);
    }

    @Override
    protected void disposeImpl(boolean isGLThread)
    {
        // Destruction happens only on the GL thread; calls from other threads leave the texture
        // and egl untouched.
        if (!isGLThread) return;

        if (egl == null)
        {
            System.err.println("Warning: " + this + " was already disposed!");

            return;
        }

        if (isDestroyed(tex)) System.err.println("Warning: " + this + ".tex was already destroyed!");

        tex.destroy(egl);

        egl = null;
    }

    @Override
    protected String getIdentityImpl()
    {
        return "VideoSingleTexImpl{" + "tex=" + tex + '}';
    }

    private static boolean isDestroyed(Tex tex)
    {
        // A Tex whose egl field is null counts as destroyed; this check only decides whether the
        // warning above is printed.
        if (tex.egl == null) return true;

        return false;
    }

    @Override
    public Tex tex()
    {
        return tex;
    }
}
