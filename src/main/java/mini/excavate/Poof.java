package mini.excavate;

import owg.util.Calc;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

/**
 * A smoke sprite that grows, spins with a decaying rate and fades; it destroys itself once alpha
 * reaches zero.
 */
public class Poof extends Particle {
	private float asp;
	private ColorF.ColorFMutable colMut;
	
	public Poof(Excavate ex, V3F pos) {
		super(ex, pos);
		tex = TextureLib.tex("sprSmoke");
		col = colMut = ColorF.WHITE.getMutableCopy();
		xSize = 0.75f;
		ySize = xSize;
		angle = Calc.random() * 3.1415927f * 2;
		asp   = (Calc.random() - .5f) * 3.1415927f / 15;
	}
	
	@Override public void step() {
		// Eases toward a size of 2: 0.75 becomes (2.25 + 2) / 4 = 1.0625 on the first step.
		xSize = (0.5f*xSize*6 + 2)/4;
		ySize = xSize;
		angle += asp;
		asp *= 0.95f;
		
		// Starting from an alpha of 1, it reaches zero after about 30 steps.
		colMut.c[3] -= 1/30.;
		if (colMut.c[3] <= 0) { destroy(); }
		
		super.step();
	}
}
