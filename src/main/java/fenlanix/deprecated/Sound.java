/*
 * Static helpers that play an audio clip looked up by name or passed directly, optionally at a
 * randomly varied speed around 1.
 */
package fenlanix.deprecated;

import audio.Audio;
import audio.Clip;

import owg.util.Calc;

public class Sound {

    public static final double RANDOM = 0.05;

    public static void play(String name) {
        play(Audio.getClip(name));
    }

    public static void playPitched(String name) {
        playPitched(Audio.getClip(name));
    }

    public static void playPitched(String name, double randomness) {
        playPitched(Audio.getClip(name), randomness);
    }

    public static void play(Clip clip) {
        clip.play();
    }

    public static void playPitched(Clip clip) {
        playPitched(clip, RANDOM);
    }

    public static void playPitched(Clip clip, double randomness) {
        // Speed is 1 plus Calc.rangedRandom of the randomness, and the randomness defaults to
        // RANDOM, 0.05.
        clip.setSpeed(null, 1 + Calc.rangedRandom(randomness));
        clip.play();
    }

}
