/*
 * Row of hazard spikes. The horizontal scale sets how many copies are drawn, and the spike mask
 * handles collisions and editor picking.
 */
package mini.legs;

import fenlanix.deprecated.Entity;

import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Spike extends Entity implements Scaleable2D, Touchable2D {

	private int spikesToRender;

	private int sign;

	public Spike(V2D pos) {
		super(pos);
		setDepth(5);
		setTag(4);
		mask = Legs.me.SPIKEMASK;
		setScale(1, 1, false);
	}

	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		// Scale is clamped to at least 1, so at least one spike is drawn and the sign below is
		// always positive.
		xscale = Math.max(1, newXScale);
		yscale = newYScale;
		// Rounds up; an xscale of 2.3 gives 3 spikes at x, x+16 and x+32.
		spikesToRender = (int) Math.ceil(Math.abs(xscale));
		sign = (int) Math.signum(xscale) * 16;
	}

	@Override
	public float getXScale() {
		return xscale;
	}

	@Override
	public float getYScale() {
		return yscale;
	}

	@Override
	public void step() {
	}

	@Override
	public void render() {
		for (int i = 0; i < spikesToRender; i++) {
			// Each copy is drawn at scale 1 horizontally, so the row widens by adding copies
			// rather than stretching.
			Legs.me.SPIKE.render(0, x + (i * sign), y, 1, yscale, 0, ColorF.WHITE);
		}
	}

	@Override
	public boolean touches(double x, double y) {
		// Editor hit test goes to the spike mask.
		return mask.contains(this, x, y);
	}

}
