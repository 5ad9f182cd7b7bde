package mini.drum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SongTest {
	/** Feeds notes into a circular buffer the way HUD.hit does and returns the songs completed on the last note. */
	private static Song[] play(int... notes) {
		int[] input = new int[Song.maximumSongLength];
		// -1 marks a slot not yet played.
		Arrays.fill(input, -1);
		int index = -1;
		Song[] done = new Song[0];
		for (int n : notes) {
			// Circular: the note after slot maximumSongLength - 1 goes to slot 0.
			index = (index + 1) % Song.maximumSongLength;
			input[index] = n;
			final int last = index;
			// Only the songs complete after the final note are kept.
			done = Arrays.stream(Song.values()).filter(s -> s.songIsPlayed(input, last)).toArray(Song[]::new);
		}
		return done;
	}

	@Test
	public void eachSongCompletesOnlyItselfEvenAfterWrapping() {
		for (Song s : Song.values()) {
			int[] notes = new int[Song.maximumSongLength + s.getSongLength() + 1];
			// Wrong notes first, so the song's notes wrap around the end of the buffer.
			Arrays.fill(notes, 0, notes.length - s.getSongLength(), -2);
			System.arraycopy(s.getSong(), 0, notes, notes.length - s.getSongLength(), s.getSongLength());
			assertEquals(s.name(), Arrays.asList(s), Arrays.asList(play(notes)));
		}
	}

	@Test
	public void partialOrWrongNotesCompleteNothing() {
		int[] jump = Song.JUMP.getSong();
		assertEquals(0, play(Arrays.copyOf(jump, jump.length - 1)).length);
		int[] wrong = jump.clone();
		// A different note, still within 0 to 3.
		wrong[0] = (wrong[0] + 1) % 4;
		assertEquals(0, play(wrong).length);
		// Index -1, nothing played yet: no song completes, even on an all-zero buffer.
		assertFalse(Song.JUMP.songIsPlayed(new int[Song.maximumSongLength], -1));
	}

	@Test
	public void songsFitTheInputBuffer() {
		for (Song s : Song.values())
			assertTrue(s.getSongLength() <= Song.maximumSongLength);
	}
}
