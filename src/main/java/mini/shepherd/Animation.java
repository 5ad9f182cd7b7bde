package mini.shepherd;

/**
 * Depends on arbitrary time advancement
 *
 */

public class Animation
{

	/**
	 * How advance moves the frame: LOOP wraps it around the range, STOP clamps it to the range,
	 * and STATIC never moves it.
	 */
	public static enum Style
	{
		LOOP, STOP, STATIC;
	}

	private final int startFrame, endFrame, totalFrames;
	private final float direction;
	private final Style style;
	public double frame;

	public Animation(int frame)
	{
		this(frame, frame, Style.STATIC);
	}

	public Animation(int startFrame, int endFrame)
	{
		this(startFrame, endFrame, Style.LOOP);
	}

	public Animation(int startFrame, int endFrame, Style style)
	{
		this.startFrame = startFrame;
		this.endFrame = endFrame;
		this.style = style;
		// Either -1, 0 or 1, so a reversed range (end below start) plays backwards. Equal ends
		// give 0, and then advance never changes the frame.
		direction = Math.signum(endFrame - startFrame);
		// Counts both ends, e.g. 2..5 and 5..2 both give 4. This is the step used when wrapping.
		totalFrames = Math.abs(endFrame - startFrame) + 1;
		reset();
	}

	public void reset()
	{
		frame = startFrame;
	}

	public void advance(double delta)
	{
		if (style == Style.STATIC)
			return;
		frame += delta * direction;
		if (style == Style.LOOP)
		{
			// wrap the frame back into the range between startFrame and endFrame
			if (direction > 0)
			{
				// Keeps the frame in [startFrame, endFrame + 1). With 2..5, a frame of 6.5 becomes
				// 2.5.
				while (frame >= endFrame + 1)
					frame -= totalFrames;
				while (frame <= startFrame - 1)
					frame += totalFrames;
			} else
			{
				while (frame >= startFrame + 1)
					frame -= totalFrames;
				while (frame <= endFrame - 1)
					frame += totalFrames;
			}
		} else
			frame = Math.min(Math.max(startFrame, endFrame), Math.max(Math.min(startFrame, endFrame), frame));
	}

	/**
	 * Only STOP animations report an end. The test applies delta in the animation's direction and
	 * compares against both ends of the range.
	 */
	public boolean endReached(double delta)
	{
		if (style == Style.STOP)
		{
			final double result = frame + delta * direction;
			if (result <= Math.min(startFrame, endFrame) || result >= Math.max(startFrame, endFrame))
				return true;
		}
		return false;
	}

	/**
	 * The copy starts at startFrame rather than at this instance's current frame.
	 */
	public Animation copy()
	{
		return new Animation(startFrame, endFrame, style);
	}

	public Animation reverse()
	{
		return new Animation(endFrame, startFrame, style);
	}
}
