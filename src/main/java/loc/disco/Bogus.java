/*
 * The player character of the disco minigame. Left and right arrows move it with a hopping,
 * tilting bounce and a step sound, and walking off the left edge wins the minigame. It registers
 * itself as Disco.me.bogus when built and clears that on destroy; Dial reads that reference for
 * its x. Outside edit mode, step also eases the shared camera toward it, with a slight shake near
 * full volume. The collision mask is rebuilt in the constructor and in every endStep, so it
 * follows the position after movement.
 */
package loc.disco;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;
import bogus.userInput.Input;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;

import java.awt.geom.Rectangle2D;

import loc.Bogusona;
import loc.Masked;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;

public class Bogus extends EntityBase implements Masked, Placeable2D
{
	// Bogusona ------------------------------------------
	private transient Bogusona bogus = new Bogusona();

	// Sounds --------------------------------------------
	private final Clip step = Audio.getClip("step");
	// ---------------------------------------------------

	private V2D pos, spd;

	private float xscale = 1;
	private String name;

	/**
	 * bounceY is zero at rest and negative while in the air; bounceVsp is its change per step.
	 */
	private float bounceY = 0, bounceVsp = 0;
	/**
	 * Sign flips on each hop so the body tilts alternately; render multiplies it by vertical
	 * speed.
	 */
	private float bounceAng = 0.01f;

	private Rectangle2D.Double mask;

	public Bogus(double x, double y)
	{
		super(HMinigame.me.getList());
		setDepth(-10);
		pos = new V2D(x, y);
		spd = new V2D(0, 0);

		generateMask();

		Disco.me.bogus = this;
	}

	@Override
	public void beginStep()
	{
	}

	@Override
	public void step()
	{
		V2D goal = new V2D(0, 0);

		// 37 = left arrow, 39 = right arrow
		if (Input.checkKey(37))
		{
			goal.x(-1);
			xscale = -1;
		} else if (Input.checkKey(39))
		{
			goal.x(1);
			xscale = 1;
		}

		if (!goal.isZero())
		{
			// A new hop starts only when resting. With vsp -4 gaining 1 per step, bounceY goes -4,
			// -7, -9, -10, -10, -9, -7, -4, 0, so it lands on the ninth step, counting this one.
			if (bounceY >= 0 && bounceVsp >= 0)
			{
				Sound.playPitched(step);
				bounceVsp = -4;
				bounceAng *= -1;
			}

			// The goal becomes a horizontal velocity of 8, which spd is moved toward below with
			// accelerateTowards and a rate of 4.
			goal.normalize().multiply(8);
		}

		bounceY += bounceVsp;

		if (bounceY < 0)
		{
			bounceVsp += 1;
		}

		if (bounceVsp >= 0 && bounceY >= 0)
		{
			bounceVsp = 0;
			bounceY = 0;
		}

		spd.accelerateTowards(goal, 4);

		// Past x = 1664 only rightward motion is cancelled, so the player can still walk back
		// left.
		if (pos.x() > 1440 + 224 && spd.x() > 0)
		{
			spd.x(0);
		}

		pos.add(spd);

		// destroy runs before the throw so the global bogus reference is cleared before the win
		// exception leaves step.
		if (pos.x() < -32)
		{
			destroy();
			throw new WinMinigameException();
		}

		// Camera stuff
		if (!Disco.me.editor.isEditingEnabled())
		{
			// Camera target is player x minus 486, clamped to 0..864; e.g. a player at 1000
			// targets 514. Above volume 0.98 a Calc.rangedRandom(2.0) shake is added, and
			// approachDiv with divisor 4 eases toward it.
			Disco.me.camera.pos.x(Calc.approachDiv(
					Disco.me.camera.pos.x(),
					Math.min(864, Math.max(0, pos.x() - 486)) +
							(Disco.me.musicVolume > 0.98f ? Calc.rangedRandom(2.0) : 0),
					4));
		}
	}

	@Override
	public void endStep()
	{
		generateMask();
	}

	@Override
	public void destroy()
	{
		// Nulling after destroying keeps a second destroy call from destroying the Bogusona again,
		// and render skips drawing once it is gone.
		if (bogus != null)
		{
			bogus.destroy();
			bogus = null;
		}

		// Clears the global only if it still points here, so a newer Bogus stays registered.
		if (Disco.me.bogus == this)
		{
			Disco.me.bogus = null;
		}

		super.destroy();
	}

	@Override
	public void render()
	{
		if (bogus != null)
		{
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y() + bounceY, 0);
			// Tilt is zero while standing and grows with vertical speed during a hop.
			BogusCore.egl.modelviewMatrix().rotatef(bounceAng * bounceVsp, 0, 0, 1);
			BogusCore.egl.modelviewMatrix().scalef(xscale * 0.7f, 0.7f, 1);
			bogus.renderBogusona();
			BogusCore.egl.modelviewMatrix().pop();
		}
	}

	private void generateMask()
	{
		// A 120 by 240 box centred on pos.
		mask = new Rectangle2D.Double(pos.x() - 120/2, pos.y() - 240/2, 120, 240);
	}

	@Override
	public Rectangle2D.Double getMask()
	{
		return mask;
	}

	@Override
	public void setLocation(double x, double y, boolean tentative)
	{
		pos.set(x, y);
	}

	@Override
	public double getX()
	{
		return pos.x();
	}

	@Override
	public double getY()
	{
		return pos.y();
	}

	@Override
	public String getDefaultName()
	{
		return "Bogus";
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String newName)
	{
		name = newName;
	}
}
