/*
 * Cycles round-robin through a fixed array of audio clips, which are either given directly or
 * looked up by name.
 */
package fenlanix.util;

import audio.Audio;
import audio.Clip;

import owg.util.editor2d.entity.Disposable;

public class ClipSequence implements Disposable {

    protected final Clip[] clips;
    /**
     * Index of the last returned clip; it starts at 0, so the first next call returns index 1, or
     * index 0 when there is only one clip.
     */
    private byte at;

    public ClipSequence(Clip... sounds) {
        // Keeps every index within byte range; an array of up to 128 clips uses indices 0 to 127.
        assert sounds.length <= 128;
        this.clips = sounds;
    }

    private static Clip[] getClips(String[] names) {
        final Clip[] clips = new Clip[names.length];
        for (int i = 0; i < names.length; ++i)
            clips[i] = Audio.getClip(names[i]);
        return clips;
    }

    public ClipSequence(String... names) {
        this(getClips(names));
    }

    public Clip next() {
        // Wraps to 0 after the last clip; with 3 clips, successive calls return indices 1, 2, 0,
        // 1.
        at = (byte) ((at + 1) % clips.length);
        return clips[at];
    }

    @Override
    public void dispose(boolean isGLThread) {
        return;
    }

}
