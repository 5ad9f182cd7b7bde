/*
 * Drives a VideoTex from the game loop, advancing video frames in step with game time without
 * rendering anything itself. Each step adds one game step's duration to an accumulator and
 * consumes one frame for every whole media frame period that has built up, carrying the remainder
 * into the next step. Destroying the entity disposes the texture as if on the GL thread, and
 * reviving is unsupported.
 */
package fenlanix.util.tex;

import fenlanix.util.TimeSpan;

import org.jcodec.api.NotSupportedException;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Ephemeral;

public class VideoTexEntity extends EntityBase implements Disposable, Ephemeral
{
    public final VideoTex videoTex;
    public final double mediaFrameSeconds;
    public final double gameStepSeconds;

    public final TimeSpan pollTimeout;

    public VideoTexEntity(InstanceList instanceList, VideoTex videoTex, float mediaFps, float gameSps, TimeSpan pollTimeout)
    {
        super(instanceList);

        if (mediaFps <= 0) throw new IllegalArgumentException("Media FPS must be > 0. Got: " + mediaFps);
        if (gameSps <= 0) throw new IllegalArgumentException("Game SPS must be > 0. Got: " + gameSps);

        this.videoTex = videoTex;
        // Both rates are stored as periods: 60 steps per second gives about 0.0167 s per step.
        this.gameStepSeconds = 1. / gameSps;
        this.mediaFrameSeconds = 1. / mediaFps;

        this.pollTimeout = pollTimeout;
    }

    @Override
    public void destroy()
    {
        // Passing true treats destroy() as running on the GL thread, which is the only case where
        // VideoSingleTex frees its texture.
        dispose(true);

        super.destroy();
    }

    @Override
    public void revive()
    {
        throw new NotSupportedException();
    }

    private boolean disposed = false;

    @Override
    public void dispose(boolean isGLThread)
    {
        // A second dispose is reported with a stack trace but is still passed on to videoTex.
        if (disposed)
        {
            System.err.println("Warning: Attempting to dispose " + this + ", but it has already been disposed.");
            new Throwable().printStackTrace();;
        }

        videoTex.dispose(isGLThread);

        disposed = true;
    }

    @Override
    public void beginStep()
    {

    }

    private double timeElapsedSeconds;

    @Override
    public void step()
    {
        if (disposed) return;

        timeElapsedSeconds += gameStepSeconds;

        // Example: at 60 game steps/s and 25 media frames/s (0.0167 s against 0.04 s), one frame
        // is consumed every two or three steps; a 30 fps video in a 20 SPS game consumes one or
        // two frames per step. The result of tryConsumeNextFrame is ignored.
        while (timeElapsedSeconds >= mediaFrameSeconds)
        {
            videoTex.tryConsumeNextFrame(pollTimeout);

            timeElapsedSeconds -= mediaFrameSeconds;
        }
    }

    @Override
    public void endStep()
    {

    }

    @Override
    public void render()
    {

    }

    @Override
    public boolean isVisible()
    {
        return false;
    }
}
