/*
 * Joins KaraokeIntro and Karaoke, in that order, into one ConcatenatedMinigame.
 */
package mini.karaoke.intro;

import bogus.minigame.ConcatenatedMinigame;

import mini.karaoke.Karaoke;

public class KaraokeBoth extends ConcatenatedMinigame {

	public KaraokeBoth() {
		super(new KaraokeIntro(), new Karaoke());
	}

}
