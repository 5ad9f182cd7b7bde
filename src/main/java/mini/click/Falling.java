/*
 * A model spawned above the view that drifts sideways, falls faster each step and tumbles on all
 * three axes. It destroys itself once it passes y 950. The caller supplies the model and a base
 * fall speed.
 */
package mini.click;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.euclidian.V3F;
import owg.util.opengl.ObjModel;

public class Falling extends Entity
{
	
	private double z = -200 - Calc.random(500);
	private double zspeed = Calc.rangedRandom(0.1);
	private V3F rot;
	private V3F rotSpd;
	private final ObjModel model;
	
	public Falling(ObjModel mod, double vspd)
	{
		super(-200+ Calc.random(1280-16), -500);
		model = mod;
		rot = new V3F((float) Calc.random(6.28), (float) Calc.random(6.28), (float) Calc.random(6.28));
		rotSpd = new V3F((float) Calc.rangedRandom(0.025), (float) Calc.rangedRandom(0.025), (float) Calc.rangedRandom(0.025));
		hspeed = Calc.rangedRandom(1);
		// Adds up to 1 to the base speed, so pieces given the same vspd still fall at different
		// rates.
		vspeed = vspd + Calc.random(1);
		// render uses xscale as the uniform scale on all three axes, between 16 and about 112.
		xscale = 16 + (float)Calc.random(96);
	}

	@Override
	public void step()
	{
		x += hspeed;
		y += vspeed;
		z += zspeed;
		rot = rot.add(rotSpd);
		
		// The constant 0.02 per step acts as gravity, and vspeed is never capped; the y check
		// below is the only way out.
		vspeed += 0.02;
		if (y >= 950)
			destroy();
	}

	@Override
	public void render()
	{
		BogusCore.egl.modelviewMatrix().push();
		{
			BogusCore.egl.modelviewMatrix().translated(x, y, z);
			BogusCore.egl.modelviewMatrix().scalef(xscale,xscale,xscale);
			BogusCore.egl.modelviewMatrix().rotatef(rot.x(), 1,0,0);
			BogusCore.egl.modelviewMatrix().rotatef(rot.y(), 0,1,0);
			BogusCore.egl.modelviewMatrix().rotatef(rot.z(), 0,0,1);
			model.render();
		}
		BogusCore.egl.modelviewMatrix().pop();
		
	}

}
