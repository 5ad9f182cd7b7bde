/*
 * Draws the given texture at the mouse cursor each frame, with the texture origin set to (ox, oy)
 * as the hotspot.
 */
package mini.dicks;

import bogus.userInput.Input;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Peker extends OwgEntity2D
{
	public Peker(String texName, int ox, int oy)
	{
		super(new V2D(Input.mouseX, Input.mouseY), -111);

		texture = TextureLib.tex(texName);
		texture.origin.setLocation(ox, oy);

		orientation = Compass.NORTHWEST;
	}

	@Override
	public void render()
	{
		pos.set(Input.mouseX, Input.mouseY);

		super.render();
	}
}
