/*
 * An item the thrower holds and then flies in an arc onto an Idiot. The anonymous peker copy
 * shares its texture and draws small and black at the mouse, and it exists only while the item
 * waits. Kast allows aiming only while it exists. endStep keeps the item at the thrower's hand
 * until throwAt sets st to 1; the flight then takes 60 steps and ends by calling back into the
 * thrower and the target.
 */
package mini.dicks;

import bogus.userInput.Input;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class KasteKuk extends Kuk
{
	Kuk peker;
	KasteBogus bog;

	int st;

	double prog, rand;
	Idiot target;

	public KasteKuk(KasteBogus g, Dicks.CompressedDick src)
	{
		super(g.pos.clone(), -11, 1, src);

		bog = g;

		rand = Math.random();

		xScale = g.xScale * 0.67f;
		yScale = -xScale;

		angle = (float) Math.toRadians(200);

		st = 0;

		prog = 0;

		peker = new Kuk(new V2D(), -111, this)
		{
			@Override
			public void render()
			{
				color = ColorF.BLACK;

				angle = (float) (Math.PI * 3f / 4f);
				orientation = Compass.NORTHEAST;
				xScale = 0.25f;
				yScale = -xScale;

				pos.set(Input.mouseX, Input.mouseY - 22);

				super.render();
			}
		};
	}

	@Override
	public void destroy()
	{
		super.destroy();

		if(peker != null)
		{
			peker.destroy();
			peker = null;
		}
	}

	@Override
	public void endStep()
	{
		// The item sits 64 pixels right of the thrower and is raised 40 pixels while the arm frame
		// is below 1 or while in flight.
		pos.set(bog.pos).add(
				64,
				8
						+ ((bog.bogArmRenderer.imageIndex < 1 || st == 1) ? -40 : 0));

		if(st == 1)
		{
			pos.makeAverage(target.pos.clone().add(0, -target.getHeight()/2.0), prog);
			// prog runs from 0 to 1 over 60 steps, and the arc lifts the item by sin(prog·π)·320,
			// a peak of 320 pixels at prog 0.5.
			pos.p[1] -= Math.sin(prog * (float) Math.PI) * 320;

			final double d = 1.01;
			// The item shrinks by 1.01 each step, to about 0.55 of its size after 60 steps.
			xScale /= d;
			yScale /= d;

			// The spin per step is fixed per item by rand, between -45 and +45 degrees.
			angle += (rand - 0.5) * (float) (Math.PI / 180) * 90;

			prog += 1.0 / 60;

			if(prog >= 1) {
				// Destroying first releases the shared texture and the pointer before
				// dickDestroyed creates the next item.
				this.destroy();
				bog.dickDestroyed();

				target.getRekt();
			}
		}
	}

	public void throwAt(Idiot targ)
	{
		if(peker != null)
		{
			peker.destroy();
			peker = null;
		}

		st = 1;

		prog = 0;
		target = targ;
	}
}
