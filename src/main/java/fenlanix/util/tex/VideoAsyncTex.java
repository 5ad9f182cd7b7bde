/*
 * Video texture that passes each decoded frame to an AsyncTex and exposes, through tex(),
 * whichever of its two textures the latest upload did not write; disposal is delegated to the
 * AsyncTex as well.
 */
package fenlanix.util.tex;

import owg.util.opengl.Tex;

public class VideoAsyncTex extends VideoTexBase
{
    public VideoAsyncTex(VideoConverter videoConverter, AsyncTex asyncTex)
    {
        super(videoConverter);
        this.asyncTex = asyncTex;
    }

    @Override
    public Tex tex()
    {
        return asyncTex.getTex();
    }

    @Override
    protected void consumeFrameDataImpl(byte[] frameData)
    {
        long start = System.nanoTime();

        asyncTex.upload(frameData);

        long took = System.nanoTime() - start;
        float tookMicro = took / 1000f;
        // Logs the whole upload time in microseconds, flagged with " !!! " above 1000us.
        System.out.println("took " + tookMicro + "us" + (tookMicro > 1000 ? " !!! " : ""));
    }

    @Override
    protected void disposeImpl(boolean isGLThread)
    {
        asyncTex.dispose(isGLThread);
    }

    @Override
    protected String getIdentityImpl()
    {
        return "Async";
    }

    private final AsyncTex asyncTex;
}
