/*
 * Moves a fractional frame counter through a Strip of frame indices once per end step. Each step
 * adds the strip speed times the animator speed, lets the strip's corrector, or the default
 * REPEAT, bring the value back into min..max, and truncates it into current. When the corrector
 * reports a correction, each listener is called and those returning true are removed. Strips are
 * inner instances bound to one Animator, and play makes a strip current.
 */
package fenlanix.entity;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Animator<T extends Animator.StripData> implements EndStepListener {
	public interface AnimatorStateCorrector {
		public boolean correct(Animator<?> anim);
	}
	public interface StripData { }

	public enum OutsideStripCorrector implements AnimatorStateCorrector {
		HOLD {
			@Override
			public boolean correct(Animator<?> anim) {
				// Clamps to the strip, using max + 0.999 so truncation still gives max, e.g. strip
				// 3..5 at raw 6.2 holds at 5.999, frame 5.
				if (anim.rawCurrent < anim.currentStrip.min) {
					anim.rawCurrent = anim.currentStrip.min;
					return true;
				}
				else if (anim.rawCurrent >= anim.currentStrip.max + 1) {
					anim.rawCurrent = anim.currentStrip.max + 0.999;
					return true;	
				}
				else
					return false;
			}
        },
        REPEAT,
        REPEAT_REVERSE {
        	@Override
			public boolean correct(Animator<?> anim) {
				// Sets the frame to the end it passed and flips the sign of speed, e.g. strip 3..5
				// at raw 6.2 becomes 5 and starts counting down.
				boolean min = anim.rawCurrent < anim.currentStrip.min;
				boolean max = anim.rawCurrent >= anim.currentStrip.max + 1;
				
				if (!min && !max)
					return false;
				
				if (min)
					anim.rawCurrent += anim.currentStrip.min - anim.rawCurrent;
				else if (max)
					anim.rawCurrent += anim.currentStrip.max - anim.rawCurrent;
				
				anim.speed *= -1;
				
				super.correct(anim);
				
				return true;
			}
        };
        
        // Wraps an early or out of bounds frame back into the strip

		@Override
		public boolean correct(Animator<?> anim) {
			boolean ended = false;
			
			// Wraps by the frame count of min..max inclusive, e.g. 3 frames for 3..5, so raw 6.2
			// becomes 3.2 and raw 1.5 becomes 4.5.
			int len = anim.currentStrip.max - anim.currentStrip.min + 1;
			
			while (anim.rawCurrent < anim.currentStrip.min) {
				anim.rawCurrent = anim.rawCurrent + len;
				ended = true;
			}
			
			while (anim.rawCurrent >= anim.currentStrip.max + 1) {
				anim.rawCurrent = anim.rawCurrent - len;
				ended = true;
			}
			
			return ended;
		}
	}
	
	public interface AnimatorStateListener<T extends StripData> {
		public boolean stateCorrected(Animator<T> sender, Animator<T>.Strip prevStrip); // True gets removed
	}

	public List<AnimatorStateListener<T>> listeners = new LinkedList<Animator.AnimatorStateListener<T>>();
	
	public int previous;
	public int current;

	public Animator(Collection<AnimatorStateListener<T>> listeners) {
		this.listeners.addAll(listeners);
	}
	
	/**
	 * Sets previous, current and the fractional counter together, so the next step counts on from
	 * this exact frame.
	 */
	public void forceFrame(int frame) {
		this.previous = frame;
		this.current = frame;
		this.rawCurrent = frame;
	}

	public double speed = 1;

	private Strip currentStrip;
	public Strip getCurrentStrip() {
		return currentStrip;
	}

	public int getCurrentStripOffset() {
		if (currentStrip == null) throw new NullPointerException("currentStrip must not be null");
		return current - currentStrip.min;
	}
	
	public float getCurrentStripProg() {
		if (currentStrip == null) throw new NullPointerException("currentStrip must not be null");
		return ((float)(current - currentStrip.min)) / (float)currentStrip.length();
	}

	private AnimatorStateCorrector defaultCorrector = OutsideStripCorrector.REPEAT;
	public AnimatorStateCorrector getDefaultCorrector() {
		return defaultCorrector;
	}

	public void setDefaultCorrector(AnimatorStateCorrector c) {
		assert (c != null);
		defaultCorrector = c;
	}

	// Current exact frame
	private double rawCurrent;
	
	@Override
	public void onEndStep() {
		// previous is updated before the early return, so with no strip or zero speed both fields
		// end up equal.
		previous = current;

		if (currentStrip == null || speed == 0)
			return;

		rawCurrent += currentStrip.speed * speed;
		
		boolean ended = (currentStrip.corrector == null ? defaultCorrector : currentStrip.corrector).correct(this);
		
		current = (int)rawCurrent;
		
		if (ended) {
			// Captured before the loop so each listener gets the strip that was corrected even if
			// an earlier listener plays another.
			final Strip prevCurrentStrip = currentStrip;
			
			for (Iterator<AnimatorStateListener<T>> it = listeners.iterator(); it.hasNext();)
				if (it.next().stateCorrected(this, prevCurrentStrip))
					it.remove();
		}
	}

	public final class Strip {
		public T data;
		public int min;
		public int max;
		public double speed;
		public AnimatorStateCorrector corrector;

		public Strip(int min, int max) {
			this(min, max, 1, null);
		}
		
		public Strip(int min, int max, double speed) {
			this(min, max, speed, null);
		}
		
		public Strip(int min, int max, AnimatorStateCorrector corrector) {
			this(min, max, 1, corrector);
		}

		public Strip(int min, int max, double speed, AnimatorStateCorrector corrector) {
			// Reversed bounds are swapped, so Strip(5, 3) covers 3..5.
			if (max < min) { int tmp = max; max =  min; min = tmp; }

			this.min = min;
			this.max = max;
			this.speed = speed;
			this.corrector = corrector;
		}
		
		public int length() {
			// Returns max - min, one less than the frame count used for wrapping, e.g. 2 for 3..5.
			return max - min;
		}
		
		public void play() {
			play(true);
		}
		
		public void play(boolean forceFrame) {
			play(forceFrame ? min : null);
		}
		
		public void play(Integer forceFrameIndex) {
			if (forceFrameIndex != null)
				forceFrame(forceFrameIndex);
			currentStrip = this;
		}
	}

	@Override
	public boolean isListening() {
		return true;
	}
	
	@Override
	public void stopListening(boolean forced) {
	}
}
