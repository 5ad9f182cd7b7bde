/*
 * Immutable timing and mouse settings for the core. Shorter constructors chain to the full one
 * with defaults: 30 FPS, steps per second equal to FPS, oneMeter 1, an 864x486 mouse area with
 * preserved aspect, and a hidden mouse.
 */
package bogus.core;

import java.awt.Dimension;

public class CoreParams
{
	public final int targetFPS;
	public final int targetSPS;
	public final float oneMeter;
	public final Dimension preferredMouseDimension;
	public final boolean preserveMouseAspect;
	public final boolean mouseVisible;
	
	public CoreParams()
	{
		this(30);
	}
	
	public CoreParams(int fps)
	{
		// The step rate defaults to the frame rate.
		this(fps, fps);
	}
	
	public CoreParams(int targetFPS, int targetSPS)
	{
		this(targetFPS, targetSPS, 1.0f);
	}
	
	public CoreParams(int targetFPS, int targetSPS, float oneMeter)
	{
		this(targetFPS, targetSPS, oneMeter, new Dimension(864, 486), true, false);
	}
	
	public CoreParams(int targetFPS, int targetSPS, float oneMeter, Dimension preferredMouseDimension, boolean preserveMouseAspect, boolean mouseVisible)
	{
		this.targetFPS = targetFPS; this.targetSPS = targetSPS;
		this.oneMeter = oneMeter;
		this.preferredMouseDimension = preferredMouseDimension;
		this.preserveMouseAspect = preserveMouseAspect;
		this.mouseVisible = mouseVisible;
	}
}
