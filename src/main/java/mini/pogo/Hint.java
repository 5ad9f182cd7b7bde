/*
 * A hint sprite placed in the editor that grows into view after the player has failed the current
 * level more than twice, unless the flame phase has begun. Each instance grows at its own random
 * rate, so hints appear staggered. Rotation and scale are exposed to the editor, and edit mode
 * always draws the hint at full size.
 */
package mini.pogo;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Shake;

import owg.util.Calc;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Hint extends Entity implements Rotateable2D, Scaleable2D
{
	
	private float in = 0;
	
	/**
	 * Growth per step is in [0.05, 0.15); at 0.1 the hint reaches full size after 10 steps.
	 */
	private final float rate = 0.05F + (float) Calc.random(0.1);
	
	private final Shake shake = new Shake(0.35);
	
	public Hint(V2D pos, float scale, float angle)
	{
		super(pos);
		xscale = scale;
		yscale = scale;
		this.angle = angle;
		setDepth(1);
	}
	
	@Override
	public void step()
	{
		// in only rises, so a hint that has appeared stays at the size it reached when the
		// condition stops holding.
		if(Pogo.me.needsHelp() && !Pogo.me.isFlame())
		{
			in = Math.min(1, in + rate);
		}
	}
	
	@Override
	public void destroy()
	{
		shake.destroy();
		super.destroy();
	}
	
	@Override
	public void render()
	{
		float scale = xscale * in;
		// The editor shows the placed size whatever the current growth.
		if(Pogo.me.editor.isEditingEnabled())
			scale = xscale;
		Pogo.me.HINT.render(0, x + shake.x, y + shake.y, scale, scale, angle, ColorF.WHITE);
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
		yscale = newYScale;
	}
	
	@Override
	public float getXScale()
	{
		return xscale;
	}
	
	@Override
	public float getYScale()
	{
		return xscale;
	}
	
}
