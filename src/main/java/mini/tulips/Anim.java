/*
 * Frame-range animation state: a float cursor advances from start towards end by a supplied speed
 * each step and poses an Armature. REPEAT and HOLD are marker instances used only as next: REPEAT
 * wraps the cursor, HOLD stays on the last frame, and any other next Anim becomes active once the
 * range is passed. Callers must keep the Anim returned by step, advanceTo and switchTo, since that
 * is the one now playing.
 */
package mini.tulips;

import java.util.function.DoubleSupplier;

import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;

public class Anim
{

	public static final Anim REPEAT = new Anim();
	public static final Anim HOLD = new Anim();
	private final Anim next;
	private final int start;
	private final int end;
	private final DoubleSupplier speed;
	private final float interpolate;
	private float at;

	/**
	 * Markers have a null speed, so they must never be stepped themselves, only compared against.
	 */
	private Anim()
	{
		start = -1;
		end = -1;
		interpolate = 0.f;
		speed = null;
		next = null;
	}

	public Anim(int s, int end, DoubleSupplier speed, float interpolate, Anim next)
	{
		this.start = s;
		this.end = end;
		this.speed = speed;
		this.interpolate = interpolate;
		this.next = next;
		this.at = s;
	}

	public Anim reset()
	{
		this.at = start;
		return this;
	}

	public Anim advanceTo(Anim next)
	{
		this.at = start;
		next.at = next.start;
		return next;
	}

	public void setProgressByPercent(float percent)
	{
		// percent 0 gives start and 1 gives end; e.g. range 0..21 at 0.4 gives 8.4.
		this.at = start + (end - start) * percent;
	}

	public float getProgress()
	{
		return at - start;
	}

	public float getPercentage()
	{
		// Divides by the inclusive frame count; e.g. 291..322 with at 307 gives 16 / 32 = 0.5.
		return getProgress() / (end - start + 1);
	}

	/**
	 * Same as advanceTo but carries the current progress over into the next animation
	 */
	public Anim switchTo(Anim next)
	{
		next.at = next.start + getProgress();
		this.at = start;
		return next;
	}

	public Anim step(ObjModel model, Armature armature)
	{
		Anim a = step();
		if (a == null) return null;
		armature.computeFrame((int) a.at, a.interpolate, false);
		model.updateToArmature();
		// On a transition the outgoing animation is rewound, so it starts from its first frame if
		// reused.
		if (a != this) this.at = this.start;
		return a;
	}

	private Anim step()
	{
		at += speed.getAsDouble();
		// The range ends at end + 1 so the last frame is shown for a whole unit.
		if (at >= end + 1)
		{
			if (next == REPEAT)
			{
				// e.g. WALK 291..322 reaching 323.2 wraps to 323.2 % 322 + 291 = 292.2.
				at = (at % end) + start;
				return this;
			}
			at = end;
			if (next == HOLD) return this;
			return next;
		}
		return this;
	}

}
