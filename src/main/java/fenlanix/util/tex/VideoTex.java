/*
 * Contract for a video-backed texture that can be started, restarted, looped and advanced one
 * frame at a time.
 */
package fenlanix.util.tex;

import fenlanix.util.TimeSpan;

import owg.util.editor2d.entity.Disposable;
import owg.util.opengl.Tex;

public interface VideoTex extends Disposable
{
    Tex tex();

    void setLooping(boolean looping);

    void start();
    void restart();

    NextFrameResult tryConsumeNextFrame(TimeSpan pollTimeout);
}
