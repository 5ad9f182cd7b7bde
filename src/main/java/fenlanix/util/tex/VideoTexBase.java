/*
 * Adapts a VideoConverter to the VideoTex contract and leaves frame upload, GL cleanup and
 * identity text to subclasses. tryConsumeNextFrame asks the converter for one frame, hands any
 * data to consumeFrameDataImpl, and maps the converter's no-data reasons onto NextFrameResult.
 * restart and dispose both terminate the converter first, so its worker threads are stopped before
 * it is started again or the texture is released.
 */
package fenlanix.util.tex;

import fenlanix.util.TimeSpan;

import java.io.IOException;

public abstract class VideoTexBase implements VideoTex
{
    private final VideoConverter videoConverter;

    public VideoTexBase(VideoConverter videoConverter)
    {
        this.videoConverter = videoConverter;
    }

    @Override
    public void start()
    {
        try
        {
            // The IOException is reported on stderr instead of being passed on, since
            // VideoTex.start() declares no checked exception.
            videoConverter.start();
        }
        catch (IOException e)
        {
            System.err.println("IOException was thrown while starting " + this);

            e.printStackTrace();
        }
    }

    @Override
    public NextFrameResult tryConsumeNextFrame(TimeSpan pollTimeout)
    {
        try
        {
            return videoConverter.next(pollTimeout).match(texData ->
            {
                consumeFrameDataImpl(texData);

                return NextFrameResult.SUCCESS;
            }, noFrameDataReason ->
            {
                switch (noFrameDataReason)
                {
                    case ALREADY_STOPPED:
                        return NextFrameResult.ALREADY_STOPPED;
                    // Reaching the stop signal counts as success even though no frame is uploaded;
                    // only later calls report ALREADY_STOPPED.
                    case JUST_READ_STOP_SIGNAL:
                        return NextFrameResult.SUCCESS;
                    case TIMEOUT:
                        return NextFrameResult.TIMEOUT;
                    default:
                        throw new IllegalStateException("Unexpected value: " + noFrameDataReason);
                }
            });
        }
        catch (InterruptedException e)
        {
            // An interrupt during a blocking wait becomes ERROR instead of being passed on.
            System.err.print("InterruptedException was thrown when " + this + " tried to consume next frame.");

            e.printStackTrace();

            return NextFrameResult.ERROR;
        }
    }

    protected abstract void consumeFrameDataImpl(byte[] frameData);

    @Override
    public void restart()
    {
        // Terminating first is required: VideoConverterImpl.start() throws IllegalStateException
        // while the threads of the previous run are still recorded.
        videoConverter.terminate();
        start();
    }

    @Override
    public void setLooping(boolean looping)
    {
        videoConverter.setLooping(looping);
    }

    @Override
    public void dispose(boolean isGLThread)
    {
        videoConverter.terminate();
        disposeImpl(isGLThread);
    }

    @Override
    public String toString()
    {
        return "VideoTexBase{" + "videoConverter=" + videoConverter + "impl=" + getIdentityImpl() + '}';
    }

    protected abstract void disposeImpl(boolean isGLThread);
    protected abstract String getIdentityImpl();
}
