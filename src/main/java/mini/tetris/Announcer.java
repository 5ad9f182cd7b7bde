/*
 * Queues voice clips and plays them one at a time, timing each by a step countdown rather than by
 * the clip ending. Entries form a singly linked list headed by first. playAsap and playLater start
 * a clip only when the list was empty, and step moves to the next entry once the head's countdown
 * runs out. isPlaying keeps the head clip from being started twice.
 */
package mini.tetris;

import audio.Clip;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.V2D;

public class Announcer extends OwgEntity2D {
	
	class Announcement {
		final Clip clip;
		int remainingTime;
		
		final boolean noSkip;
		Announcement next;
		
		public Announcement(Clip clip, int ms, boolean noSkip) {
			this.clip = clip;
			this.remainingTime = ms;
			this.noSkip = noSkip;
		}
	}
	
	public static final int DEFAULT_PAUSE = -1;
	
	Announcement first = null;
	boolean isPlaying = false;
	
	public Announcer() {
		super(new V2D());
		permanent = true;
		setVisible(false);
	}
	
	public void playAsap(Clip clip, int addPause, boolean noSkip) {
		Announcement a = new Announcement(clip, pause(clip, addPause), noSkip);
		if (first != null) {
			Announcement before=first;
			// Insert after the leading run of announcements that must not be skipped
			while (before.noSkip && before.next != null)
				before = before.next;
			a.next = before.next;
			before.next = a;
			return;
		}
		first = a;
		pinp();
	}
	
	private int pause(Clip clip, int addPause) {
		// Converts the clip length from milliseconds to steps at 30 per second, then adds
		// addPause, so a 2000 ms clip with DEFAULT_PAUSE gives 60 - 1 = 59 steps.
		return ((int)(clip.getMillisecondLength()*30f))/1000 + addPause;
	}
	
	public void playLater(Clip clip, int addPause, boolean noSkip) {
		Announcement a = new Announcement(clip, pause(clip, addPause), noSkip);
		if (first != null) {
			Announcement last=first;
			while (last.next != null)
				last = last.next;
			last.next = a;
			return;
		}
		first = a;
		pinp();
	}
	
	private void pinp() {
		if (!isPlaying) {
			first.clip.play();
			isPlaying = true;
		}
	}

	@Override
	public void step() {
		super.step();
		if (first != null) {
			// The post-decrement tests the old value, so an entry stays at the head for
			// remainingTime + 1 steps.
			if (first.remainingTime-- <= 0) {
				first = first.next;
				isPlaying = false;
				if (first != null)
					pinp();
			}
		}
	}

	/**
	 * Empties the queue but does not stop a clip that is already sounding.
	 */
	public void clear() {
		first = null;
		isPlaying = false;
	}

}
