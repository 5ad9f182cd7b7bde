/*
 * Short-lived copy of a piece, thrown upward at speed -18 with a random horizontal speed within
 * ±9. Gravity adds 0.8 per step, and the copy is destroyed once y passes 500.
 */
package mini.gusbo;

import mini.owg.EphemeralOwgEntity2D;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class HemBogus extends EphemeralOwgEntity2D
{

	public HemBogus(V2D pos, int index)
	{
		super(pos, -12);
		this.speed.set((Math.random() - 0.5) * 18, -18);
		this.texture = TextureLib.tex("bogus");
		this.imageIndex = index;
		this.orientation = Compass.NORTHWEST;
	}

	@Override
	public void step()
	{
		this.speed.p[1] += 0.8;
		super.step();
		if (this.pos.y() > 500)
		{
			this.destroy();
		}
	}

}
