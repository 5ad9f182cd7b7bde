/*
 * Win image that rises from below its target. Its position accelerates toward the target on each
 * step, and a sound plays when it is created.
 */
package mini.gusbo;

import audio.Audio;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Verdict extends OwgEntity2D
{

	static final float factor = 0.40947866f;
	/**
	 * Final resting position; it is the exact V2D passed to the constructor, not a clone of it.
	 */
	final V2D target;

	public Verdict(V2D pos)
	{
		// starts one scaled texture height (256 * yScale) below the target
		super(pos.clone().add(0, 151.09762573242188));
		Audio.play("verdict", null, 1., null, 1.);
		this.texture = TextureLib.tex("verdict");
		this.orientation = Compass.SOUTHWEST;
		this.xScale = 216 / 512f;
		this.yScale = 0.5902251f;
		this.target = pos;
	}

	@Override
	public void step()
	{
		this.pos.accelerateTowards(this.target, 1.5);
	}

}
