package mini.gusbo;

import bogus.userInput.Input;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Cursor extends OwgEntity2D
{

	public final Gusbo g;

	Tex cursor = TextureLib.tex("cursor");
	Tex move = TextureLib.tex("move");
	Tex hand = TextureLib.tex("hand");

	/** What object may currently handle the cursor status */
	public Object handle = null;

	/**
	 * What has been hovered over during this step.
	 * <ul>
	 * <li><code>null</code>: nothing hovered yet</li>
	 * <li><code>false</code>: a button is hovered (plain cursor)</li>
	 * <li><code>true</code>: a draggable piece is hovered (hand cursor)</li>
	 * </ul>
	 */
	Boolean touched = null;

	/** Standard constructor */
	public Cursor(Gusbo g)
	{
		super(new V2D(), 10);
		this.g = g;
		// This shifts the hand image origin so the pointing fingertip, not the image corner, sits
		// on the mouse.
		hand.origin.x = 19;
	}

	@Override
	public void step()
	{
		pos.set(Input.mouseX, Input.mouseY);
		// While a piece is being dragged, the move icon takes priority over any hover state.
		if (handle != null && handle instanceof DragBogus)
		{
			this.texture = move;
			this.orientation = Compass.CENTER;
		}
		else if (Boolean.TRUE.equals(touched))
		{
			this.texture = hand;
			this.orientation = Compass.NORTHWEST;
		}
		else
		{
			this.texture = cursor;
			this.orientation = Compass.NORTHWEST;
		}
		// The touched flag is reset after use, so other entities must set it anew every step;
		// whichever of them writes first (buttons force false) decides the cursor.
		touched = null;
		super.step();
	}

	/**
	 * Possibly set an object as the current cursor handler.
	 * @param obj the object that might want to handle the cursor.
	 * @return if the handle succeeded
	 */
	public boolean handle(Object obj)
	{
		// The first claimant wins, and later claims fail until it calls unhandle.
		if (this.handle == null)
		{
			this.handle = obj;
			return true;
		}
		return false;
	}

	/** Tell the cursor to stop being specifically handled by this object. */
	public boolean unhandle(Object obj)
	{
		// Only the current holder can release the cursor; for anyone else this does nothing and
		// returns false.
		if (this.handle == obj)
		{
			this.handle = null;
			return true;
		}
		return false;
	}

}
