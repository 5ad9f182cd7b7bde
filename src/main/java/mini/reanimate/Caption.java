/*
 * Holds one sound clip and its caption text. play() starts the clip and shows the text on
 * Reanimate.me for a frame count derived from the clip's length.
 */
package mini.reanimate;

import audio.Audio;
import audio.Clip;

public class Caption {

    private final Clip sound;
    private final String caption;
    private final int frames;

    public Caption(String sound, String caption)
    {
        this.sound = Audio.getClip (sound);
        this.caption = caption;
        // A 1000 ms clip gives 1000 * 0.06 * 1.11 = 66.6, which the cast truncates to 66 frames.
        frames = (int)(this.sound.getMillisecondLength () * 0.06 * 1.11);
    }

    public void play()
    {
        sound.play();
        Reanimate.me.caption (caption, frames);
    }
}
