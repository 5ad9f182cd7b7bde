/*
 * Plays one music file a single time and decides when it has finished by counting game steps, not
 * by asking the audio system. create checks its arguments and builds a hidden entity. start
 * launches playback and unlocks the countdown. Each later step lowers the remaining-step counter,
 * which hasEnded and getProgress both read. A second call to start throws, and nothing counts down
 * before start is called.
 */
package mini.credits;

import audio.Audio;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;

public class SongImpl extends EntityBase implements Song, Ephemeral {
	private final String songFileName;
	private final int songLengthSteps;

	/**
	 * The remaining count starts at the full length, so getProgress reports 0 until steps begin to
	 * count.
	 */
	private SongImpl(InstanceList list, String songFileName, int songLengthSteps) {
		super(list);
		setVisible(false);

		this.songFileName = songFileName;
		this.songLengthSteps = songLengthSteps;
		this.songRemainingSteps = songLengthSteps;
	}

	/**
	 * These asserts only run when assertions are enabled, so a zero length is not stopped
	 * otherwise.
	 */
	public static Song create(InstanceList list, String songFileName, int songLengthSteps) {
		assert list != null;
		assert songFileName != null;
		assert songLengthSteps > 0;

		return new SongImpl(list, songFileName, songLengthSteps);
	}

	private boolean hasStartedOnce = false;

	@Override
	public void start() {
		// The flag is set only after playMusic returns, so a call that throws can be retried.
		if (hasStartedOnce)
			throw new IllegalStateException("Can't play the song twice!");

		Audio.playMusic(-1, 0, 1.0, new String[] { songFileName });
		hasStartedOnce = true;
	}

	/**
	 * Counts down from songLengthSteps, one step after start at a time; with a length of 3 it
	 * reaches 0 on the third step.
	 */
	private int songRemainingSteps;

	@Override
	public boolean hasEnded() {
		if (!hasStartedOnce)
			return false;

		if (songRemainingSteps <= 0)
			return true;

		return false;
	}

	@Override
	public void step() {
		if (!hasStartedOnce)
			return;

		// Counting stops once the counter has gone negative.
		if (songRemainingSteps < 0)
			return;

		--songRemainingSteps;
	}

	@Override
	public void beginStep() {
	}

	@Override
	public void endStep() {
	}

	@Override
	public void render() {
	}

	@Override
	public float getProgress() {
		// The float cast avoids integer division; with a length of 200 and 50 steps remaining this
		// gives 1 - 0.25 = 0.75.
		return 1 - (float) songRemainingSteps / songLengthSteps;
	}
}
