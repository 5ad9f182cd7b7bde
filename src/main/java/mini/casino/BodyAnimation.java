/*
 * Maps each body clip to a frame range and play speed, turning a wrapping fractional position into
 * an absolute frame index.
 */
package mini.casino;

enum BodyAnimation
{
	IDLE(0, 14, .3f),
	WALK(15, 39, 1.0f),
	PLAY(40, 73, .7f),
	GUARD_IDLE(74, 74, 0),
	GUARD_WALK(76, 99, 1.0f);
	private final int startFrame;
	private final int length;
	private final float playSpeed;
	BodyAnimation(int startFrame, int endFrame, float playSpeed)
	{
		this.startFrame = startFrame;
		this.length = endFrame - startFrame;
		this.playSpeed = playSpeed;		
	}
	public float step(float currentFrame)
	{
		// A zero length pins the clip, so GUARD_IDLE always yields frame 74; for IDLE, a position
		// of 13.9 plus 0.3 wraps to 0.2.
		return length != 0 ? (currentFrame + playSpeed) % length : 0f;
	}
	public int calculateFrame(float currentFrame)
	{
		return (int)(startFrame + currentFrame);
	}
}
