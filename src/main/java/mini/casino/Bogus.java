/*
 * Player entity driven by the WASD or arrow keys. Each step it turns and moves, is kept within the
 * entrance bounds, refreshes its square collision mask and places the 3D camera behind itself. It
 * loops a footstep clip while moving and switches between the walk and idle animations. Once end
 * is set, it shrinks and spins until it throws WinMinigameException. The constructor registers it
 * as Casino.me.bogus, so Casino.me must already exist.
 */
package mini.casino;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;
import bogus.userInput.Input;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import loc.Masked;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;

public class Bogus extends MinEntity implements Masked, Minimap
{
	private Clip step = Audio.getClip("step");
	public boolean end;
	public final V2D start;
	float angle;
	private Animator animator;
	private V2D speed;
	private static final double SPEED = .5;
	public static final float ROTATE = .05f;
	public static final float SLOWED_ROTATE = ROTATE / 2f;
	private boolean moved;
	private int doingBadThings;
	private float xScale;
	private float idiotAngle;
	private static final double MASK = 2.5;
	private static final double MASK_HALF = MASK / 2;
	private Rectangle2D.Double mask;
	private final Sprite mini;
	private final Sprite go;
	public Bogus(V2D pos)
	{
		super(HMinigame.me.list, pos);
		step.setLooping(true);
		end = false;
		angle = (float)-Math.PI/2;
		speed = V2D.ZERO.clone();
		moved = false;
		doingBadThings = 0;
		xScale = 1.0f;
		idiotAngle = 0f;
		mini = new Sprite("iconBogus");		
		go = new Sprite("iconArrow", Compass.WEST);
		setDepth(400);
		updateMask();
		start = pos.clone();
		animator = new Animator(BodyAnimation.IDLE, true);
		Casino.me.bogus = this;
	}
	
	static boolean move()
	{
		if (!Input.checkKey(KeyEvent.VK_W) && !Input.checkKey(KeyEvent.VK_UP))
			return false;
		return true;
	}

	static boolean back()
	{
		if (!Input.checkKey(KeyEvent.VK_S) && !Input.checkKey(KeyEvent.VK_DOWN))
			return false;
		return true;
	}

	static boolean left()
	{
		if (!Input.checkKey(KeyEvent.VK_A) && !Input.checkKey(KeyEvent.VK_LEFT))
			return false;
		return true;
	}

	static boolean right()
	{
		if (!Input.checkKey(KeyEvent.VK_D) && !Input.checkKey(KeyEvent.VK_RIGHT))
			return false;
		return true;
	}
	
	public void doingBadThings()
	{
		// Resetting the counter to 5 keeps isDoingBadThings true until five later steps have each
		// decremented it, so the state only lasts while this keeps being called.
		doingBadThings = 5;
	}

	public boolean isDoingBadThings()
	{
		if (doingBadThings > 0)
			return true;
		return false;
	}

	@Override
	public void step()
	{
		if (isDoingBadThings()) doingBadThings--;
		speed = V2D.ZERO.clone();
		boolean move = move();
		boolean back = back();
		boolean left = left();
		boolean right = right();
		// While movement is disabled, the idle branch runs even with keys held, which stops the
		// footstep clip.
		if (!Casino.me.state.disablePlayerMovement && (move || back || left || right))
		{
			animator.setAnimation(BodyAnimation.WALK);
			if (left || right)
			{
				step.setSpeed(null, 1);
				float spd = ROTATE;
				// Turning drops from 0.05 to 0.025 per step while also moving forward or back.
				if (move || back)
				{
					spd = SLOWED_ROTATE;
				}
				// Left wins if both turn keys are held.
				if (left)
				{
					angle += spd;
				}
				else
				{
					angle -= spd;
				}
			}
			// Forward wins over back; backing moves at a third of SPEED, about 0.167 per step,
			// opposite to the facing angle.
			if (move)
			{
				step.setSpeed(null, 1.5);
				speed = new V2D(Calc.dirX(SPEED, angle), Calc.dirY(SPEED, angle));
			}
			else if (back)
			{
				step.setSpeed(null, 1);
				speed = new V2D(Calc.dirX(-SPEED / 3D, angle), Calc.dirY(-SPEED / 3D, angle));
			}
			// The clip plays only on the first moving step, so the looping sound is not restarted
			// every step.
			if (!moved)
				step.play();
			moved = true;
		}
		else
		{
			animator.setAnimation(BodyAnimation.IDLE);
			step.stop();
			moved = false;
		}

		if (end)
		{
			// The spin accelerates: each step adds 0.2, then grows the angle by 2 percent.
			// Meanwhile xScale drops by 0.01 from 1.0 and reaches zero after roughly 100 steps.
			idiotAngle += .2f;
			idiotAngle *= 1.02f;
			xScale -= .01f;
			if (xScale <= 0)
			{
				throw new WinMinigameException();
			}
		}
		
		pos.add(speed);
		if (!speed.isZero())
			Casino.me.entrance.keepInBounds(this);

		updateMask();

		// This local start shadows the field. The camera sits 12 units behind the facing direction
		// at height 2.5 and looks at the point above Bogus at height 1.5.
		V3D start = new V3D(pos.x(), pos.y(), MASK);
		V3D lookat = start.clone().z(1.5);
		V3D dist = new V3D(Calc.dirX(12, angle), Calc.dirY(12, angle), 0);
		
		Casino.me.camera3D.pos.set(start.clone().sub(dist));
		Casino.me.camera3D.lookat.set(lookat);
		super.step();
	}

	@Override
	public void render()
	{
		BogusCore.egl.setCullFaceEnabled(false);
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), pos.y(), 0);
		// The scale is clamped at zero so the shrinking value never goes negative.
		float s = Math.max(0, xScale);
		mv.scalef(s, s, 1);
		mv.rotatef(-angle + (float)Math.PI / 2 + idiotAngle, 0, 0, 1);
		Body.BOGUS.render(animator.getFrame(), 0);
		mv.pop();
		BogusCore.egl.setCullFaceEnabled(true);
	}

	private void updateMask()
	{
		// A 2.5 by 2.5 square centred on pos, rebuilt after each move.
		mask = new Rectangle2D.Double(pos.x() - MASK_HALF, pos.y() - MASK_HALF, MASK, MASK);
	}

	@Override
	public java.awt.geom.Rectangle2D.Double getMask()
	{
		return mask;
	}

	@Override
	public void renderMini()
	{
		mini.render(0, pos.x(), pos.y(), .1f, .1f, angle);
		// The arrow pointing back to the starting point appears only once state.gotMoney is set
		// and Bogus is more than 7 units away.
		if (Casino.me.state.gotMoney && pos.distance(start) > 7)
		{
			go.render(0, pos.x(), pos.y(), .2f, .2f, (float)Calc.dir(pos.x(), pos.y(), start.x(), start.y()));
		}
	}
}
