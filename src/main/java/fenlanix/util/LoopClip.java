/*
 * Wraps a Clip so that repeated ensurePlaying or ensureStopped calls are idempotent: the isPlaying
 * flag skips restarting a looping clip or stopping a stopped one.
 */
package fenlanix.util;

import audio.Clip;

public class LoopClip {

    public LoopClip(Clip clip)
    {
        this.clip = clip;
    }

    public final Clip clip;

    private boolean isPlaying;

    public void ensurePlaying()
    {
        if (isPlaying)
        {
            return;
        }

        clip.setLooping(true);
        clip.play();
        isPlaying = true;
    }

    public void ensureStopped()
    {
        if (!isPlaying)
        {
            return;
        }

        clip.stop();
        isPlaying = false;
    }

}
