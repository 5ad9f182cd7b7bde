/*
 * Each coin adds to the money once, when it is constructed. It then flies up from the floor with
 * random drift and is destroyed once it falls back below the floor.
 */
package mini.casino;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;

public class Coin extends MinEntity implements Ephemeral
{
	private V3D pos;
	private V3D spd = new V3D(Calc.rangedRandom(.2), Calc.rangedRandom(.2), 2);
	private final V3D grav = new V3D(Calc.rangedRandom(.075), Calc.rangedRandom(.075), -.35);
	private final V3F angle = new V3F((float)Calc.random(6.28), (float)Calc.random(6.28), (float)Calc.random(6.28));
	public Coin(double x, double y)
	{
		super(HMinigame.me.list, null);
		pos = new V3D(x, y, Casino.FLOOR_Z);
		Casino.me.coin.setPosition(pos.toDouble(), 1);
		Casino.me.coin.setSpeed(null, 1 + Calc.rangedRandom(.05));
		// Coins created while Casino.me.initializing is set make no sound.
		if (!Casino.me.initializing)
		{
			Casino.me.coin.play();
		}
		Casino.me.state.increaseMoney();
	}
	@Override
	public void step()
	{
		pos.add(spd);
		spd.add(grav);
		// With an upward speed of 2 and gravity of -0.35, z goes from -4 to -2, -0.35, 0.95 and so
		// on. It peaks near 2.75 and drops below -4 on the 13th step.
		if (pos.z() < Casino.FLOOR_Z)
		{
			destroy();
		}
	}
	@Override
	public void render()
	{
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		{
			mv.translated(pos.x(), pos.y(), pos.z());
			mv.rotatef(angle.x(), 1, 0, 0);
			mv.rotatef(angle.y(), 0, 1, 0);
			mv.rotatef(angle.z(), 0, 0, 1);
			Casino.me.COIN.render();
		}
		mv.pop();
	}

}
