/*
 * Shows an explosion as a particle whose sub-image follows its remaining life and whose scale
 * eases from 80% up to a goal; explode also plays a random positioned explosion sound.
 */
package mini.gallery;

import audio.Audio;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V3F;
import owg.util.opengl.TextureLib;

public class Explosion extends Particle
{
	final byte maxLife;
	final float scaleGoal;

	public Explosion(InstanceList list, V3F pos, float scaleGoal)
	{
		// The default lifetime is 9 to 17 steps.
		this(list, pos, (byte)(9 + (int)(9 * Math.random())), scaleGoal);
	}

	public Explosion(InstanceList list, V3F pos, byte life, float scaleGoal)
	{
		super(list, Gallery.instance(Gallery.class).camera, TextureLib.tex("explosion"), pos, life);

		this.maxLife = life;
		this.scaleGoal = scaleGoal;
		this.scale = scaleGoal * 0.8f;
	}

	@Override
	public void stepImpl()
	{
		// For example, life 9 of 12 gives sub-image 36/12=3.
		subimage = (byte)(life() * 4 / maxLife);
		scale = Calc.approachDiv(scale, scaleGoal, 4);
	}

	public static void explode(Gallery g, V3F pos, double[] speed, float scale)
	{
		Audio.play("explo" + (int)Calc.random(g.expSFX), pos.toDouble(), 0.6, speed, 1);
		new Explosion(g.particleList, pos, scale);
	}
}
