/*
 * Tracks a playback position within a BodyAnimation, advancing it once per step and turning it
 * into an absolute model frame for rendering.
 */
package mini.casino;

import fenlanix.deprecated.HMinigame;

import mini.owg.MinEntity;

public class Animator extends MinEntity
{
	BodyAnimation animation;
	private float currentFrame;
	private final boolean ignoreSameAnimation;
	
	public Animator(BodyAnimation animation, boolean ignoreSameAnimation)
	{
		super(HMinigame.me.list, null);
		// This runs before ignoreSameAnimation is assigned, so the field still reads false and the
		// first animation is always stored with frame zero.
		setAnimation(animation);
		this.ignoreSameAnimation = ignoreSameAnimation;
	}
	
	public void setAnimation(BodyAnimation animation)
	{
		if (!ignoreSameAnimation || this.animation != animation)
		{
			this.animation = animation;
			currentFrame = 0;
		}
	}
	
	@Override
	public void step()
	{
		if (animation != null)
			currentFrame = animation.step(currentFrame);
	}
	
	public int getFrame()
	{
		return animation != null ? animation.calculateFrame(currentFrame) : 0; 
	}
}
