/*
 * A stage light driven by Disco beats. On each thump, visibleDiv decides whether it is lit, and
 * thumpDiv decides whether its glow gets a boost equal to the beat intensity. render eases that
 * boost back to 1 and draws the fixture frame. It adds a tinted beam and glow when lit or while
 * editing. Scaling is kept uniform.
 */
package loc.disco;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Light extends Entity implements Scaleable2D, Rotateable2D, Thumpable
{
	/**
	 * Glow length factor: rests at 1, jumps on a boosted beat and decays back in render.
	 */
	private float thumped = 1;
	private boolean visible = false;

	private final Property<Integer> thumpDiv = new Property<Integer>((param, oldValue, newValue) -> newValue, -1);
	private final Property<Integer> visibleDiv = new Property<Integer>((param, oldValue, newValue) -> newValue, -1);
	private final Property<ColorF> color = new Property<ColorF>((param, oldValue, newValue) -> newValue, ColorF.WHITE);

	public Light(V2D pos, int depth)
	{
		super(pos);

		Disco.me.addThumpable(this);

		setDepth(depth);
	}

	@Override
	public void render()
	{
		if (!Disco.me.isPaused())
		{
			thumped = Calc.approachDiv(thumped, 1, 8);
		}

		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(x, y, 0);
		BogusCore.egl.modelviewMatrix().scalef(xscale, xscale, 1);
		BogusCore.egl.modelviewMatrix().rotatef(-angle, 0, 0, 1);
		BogusCore.egl.setColor(ColorF.WHITE);
		// Fixture frame is picked by the visible state; the transform above is already applied, so
		// drawing is at the origin.
		Disco.me.light.render(visible ? 1 : 0, 0, 0);
		if (visible || Disco.me.editor.isEditingEnabled())
		{
			final ColorF c = color.get();
			Disco.me.light.render(2, 0, 0, 1, 1, 0, c);
			Disco.me.lightGlow.render(0, 123, 0, thumped, 1, 0, c);
		}
		BogusCore.egl.modelviewMatrix().pop();
	}

	@Override
	public float getAngle()
	{
		return angle;
	}

	@Override
	public void setAngle(float newAngle, boolean tentative)
	{
		angle = newAngle;
	}

	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative)
	{
		xscale = newXScale;
		// Y copies X so the light always scales uniformly.
		yscale = xscale;
	}

	@Override
	public float getXScale()
	{
		return xscale;
	}

	@Override
	public float getYScale()
	{
		return yscale;
	}

	@Override
	public void thump(int beatId, float intensity)
	{
		int div = visibleDiv.get();

		// A divisor of zero or less lights it on every beat; with 4 it is lit on beats 0, 4, 8 and
		// dark on the others.
		if (div <= 0)
			visible = true;
		else
			visible = beatId % div == 0;

		div = thumpDiv.get();

		// Unlike visibility, a non-positive divisor here disables the boost; with 2, beats 0, 2, 4
		// add the music volume to thumped.
		if (div > 0 && beatId % div == 0)
			thumped += intensity;
	}
}
