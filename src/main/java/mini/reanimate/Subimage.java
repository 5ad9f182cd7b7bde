/*
 * Holds a sprite frame index, a duration turned into a whole number of frames at the target FPS
 * and kept at 1 or more, and an x scale. For example, 0.5 seconds at 60 FPS gives 30 frames.
 */
package mini.reanimate;

import bogus.core.BogusCore;

public class Subimage
{

	public final int subimage;

	public final int frameDuration;

	public final float xscale;

	public Subimage( int image )
	{
		this( image, 1 );
	}

	public Subimage( int image, double duration )
	{
		this( image, duration, 9000f );
	}

	public Subimage( int image, double duration, float xscale )
	{
		this.subimage = image;
		this.frameDuration = (int)Math.max( duration * BogusCore.getTargetFPS(), 1 );
		this.xscale = xscale;
	}

}
