/*
 * Draws a border block as a cube model that tumbles randomly. Each step advances an inner
 * animation that spins the cube on up to two axes at fixed rates. After a random countdown the
 * animation picks new rates and resets the rotation.
 */
package mini.click;

import static bogus.core.BogusCore.egl;

import fenlanix.deprecated.Entity;

import owg.util.Calc;

public class Block extends Entity
{
	private Anim anim;
	public Block(double x, double y)
	{
		super(x, y);
		anim = new Anim();
	}
	
	@Override
	public void step()
	{
		anim.step();
	}
	
	@Override
	public void render()
	{
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translated(x, y, 0);
		egl.modelviewMatrix().scalef(32, 32, 32);
		egl.modelviewMatrix().rotatef(anim.rot[0], 1, 0, 0);
		egl.modelviewMatrix().rotatef(anim.rot[1], 0, 1, 0);
		egl.modelviewMatrix().rotatef(anim.rot[2], 0, 0, 1);
		Click.me.block.render();
		egl.modelviewMatrix().pop();
	}
	
	private class Anim
	{
		public float rot[] = { 0, 0, 0 };
		private float spd[] = { 0, 0, 0 };
		private int timer;
		
		public Anim()
		{
			anew();
		}
		
		private void anew()
		{
			// Countdown before the next reshuffle; it is never under 3 steps.
			timer = 3 + (int) Calc.random(50.0);
			
			spd = new float[]{ 0, 0, 0 };
			// The two random picks can land on the same axis, so either one or two axes spin.
			for (int i = 0; i < 2; i++) spd[(int) Calc.random(3)] = (float) Calc.rangedRandom(0.1);
			
			rot = new float[]{ 0, 0, 0 };
			// Only one axis starts at a random angle below 6.28; the other two reset to 0.
			rot[(int) Calc.random(3)] = (float) Calc.random(6.28);
		}
		
		public void step()
		{
			for (int i = 0; i < 3; i++) rot[i] += spd[i];
			
			timer--;
			if (timer <= 0) anew();
		}
	}
}
