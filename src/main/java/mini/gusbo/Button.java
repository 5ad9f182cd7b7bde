package mini.gusbo;

import bogus.userInput.Input;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

/**
 * Superclass for buttons
 */
public abstract class Button extends OwgEntity2D
{

	public final Gusbo g;

	boolean press = false;

	/**
	 * Standard constructor.
	 * @param g a Gusbo instance
	 * @param p bottom left position
	 * @param spr the texture name
	 */
	public Button(Gusbo g, V2D p, String spr)
	{
		super(p);
		this.g = g;
		this.texture = TextureLib.tex(spr);
		this.orientation = Compass.SOUTHWEST;
	}

	@Override
	public void step()
	{
		super.step();
		// Height is negative because the button is anchored at its bottom left (SOUTHWEST), so the
		// hit box extends upward from pos.
		boolean touch = g.touches(pos, texture.width, -texture.height);
		if (touch)
		{
			// A hovered button forces the plain cursor, overriding a hand cursor that a piece may
			// already have set this step.
			g.cur.touched = false;
		}
		// Only the first claimant of the cursor on the click frame becomes pressed, so overlapping
		// items never both start a press.
		if (Input.checkFrameButton(1) && touch && g.cur.handle(this))
		{
			this.press = true;
		}
		this.imageIndex = this.press && touch ? 1 : 0;
		if (Input.checkButtonReleased(1))
		{
			g.cur.unhandle(this);
			// The action fires only if the press began on this button and the release also happens
			// over it.
			if (this.press && touch)
			{
				doThing();
			}
			this.press = false;
		}
	}

	/**
	 * What to do upon clicking
	 */
	protected abstract void doThing();

}
