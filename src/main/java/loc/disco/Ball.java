/*
 * A disco-ball entity whose animation phase cycles through 16 frames, drawn from the shared Disco
 * ball sprite with one uniform scale and an angle the editor can change.
 */
package loc.disco;

import fenlanix.deprecated.HMinigame;

import mini.owg.MinEntity;

import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Ball extends MinEntity implements Scaleable2D, Rotateable2D
{
	private float phase;

	public Ball(V2D pos)
	{
		super(HMinigame.me.list, pos);
		setDepth(-25);
		// Start phase comes from x, so balls at different positions animate out of step; e.g. x =
		// 35 starts at frame 3.
		phase = (float) pos.x() % 16;
	}

	@Override
	public void step()
	{
		// At 0.2 per step a full 16-frame cycle takes 80 steps.
		phase = (phase + 0.2f) % 16;
	}

	@Override
	public void render()
	{
		Disco.me.ball.render(phase, pos.x(), pos.y(), scale, scale, angle, ColorF.WHITE);
	}

	private float angle = 0;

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

	private float scale = 1;

	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative)
	{
		// Only the X scale is kept, so the ball always stays uniformly scaled.
		scale = newXScale;
	}

	@Override
	public float getXScale()
	{
		return scale;
	}

	@Override
	public float getYScale()
	{
		return scale;
	}
}
