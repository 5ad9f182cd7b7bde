/*
 * Builds a clip sequence from one clip plus a number of its clones, so next rotates through copies
 * of the same sound. Disposing frees only the clones and leaves the original at index 0 to its
 * owner. After disposal, next must not be called.
 */
package fenlanix.util;

import audio.Audio;
import audio.Clip;

public class ClonedClipSequence extends ClipSequence {

    private static Clip[] getClonedClips(Clip toClone, byte clones) {
        // The array holds the original plus the clones, so clones 3 gives 4 clips.
        final Clip[] clips = new Clip[clones + 1];
        clips[0] = toClone;
        for (int i = 1; i < clips.length; ++i)
            clips[i] = toClone.clone();
        return clips;
    }

    public ClonedClipSequence(Clip toClone, byte clones) {
        super(getClonedClips(toClone, clones));
    }

    public ClonedClipSequence(String toClone, byte clones) {
        super(getClonedClips(Audio.getClip(toClone), clones));
    }

    private boolean disposed = false;
    @Override
    public void dispose(boolean isGL) {
        assert !disposed;
        for (int i = 1; i < clips.length; ++i)
            clips[i].dispose();
        disposed = true;
    }
    
    @Override
    public Clip next() {
        assert !disposed;
        return super.next();
    }

}
