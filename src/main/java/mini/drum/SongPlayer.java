/*
 * Plays a Song on a target by calling hit for one note every framesPerNote steps, with the first
 * note sent from the constructor. Playing past the last note decrements repeat and starts the song
 * again. Once repeat goes negative, the player notifies the listener and destroys itself, so a
 * repeat of 0 plays the song once.
 */
package mini.drum;

import fenlanix.deprecated.HMinigame;

import owg.util.editor2d.EntityBase;

public class SongPlayer extends EntityBase {
	private final Song song;
	private final DrummingEntity target;
	private final SongEndListener listener;
	private final int framesPerNote;
	private final int framesBetweenRepeat;
	private int repeat;
	/**
	 * Starts at -1, so the first advance plays note 0.
	 */
	private int noteAt = -1;
	private int frameAt = 0;

	public SongPlayer(Song song, DrummingEntity target,
			SongEndListener listener, int framesPerNote, int repeat,
			int framesBetweenRepeat) {
		super(HMinigame.me.getList());
		this.song = song;
		this.target = target;
		this.listener = listener;
		this.framesPerNote = framesPerNote;
		this.repeat = repeat;
		this.framesBetweenRepeat = framesBetweenRepeat;

		this.advance();
	}

	private void advance() {
		noteAt += 1;

		// the last note is held longer to leave a pause before the next repeat
		if (noteAt == song.getSongLength() - 1)
			frameAt = -framesBetweenRepeat;
		else
			frameAt = 0;

		if (noteAt >= song.getSongLength()) {
			repeat -= 1;
			if (repeat < 0) {
				this.complete();
				return;
			} else
				noteAt = 0;
		}

		target.hit(song.getSong()[noteAt]);
	}

	private void complete() {
		if (listener != null)
			listener.songEndEvent();
		this.destroy();
	}

	@Override
	public void beginStep() {
	}

	@Override
	public void step() {
		frameAt += 1;

		if (frameAt >= framesPerNote) {
			this.advance();
		}
	}

	@Override
	public void endStep() {
	}

	@Override
	public void render() {
	}
}
