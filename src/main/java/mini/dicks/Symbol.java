/*
 * Shows a texture at double scale that blinks once: alarm 0 after 3 hides it, alarm 1 after 4
 * shows it again, and alarm 2 after 8 destroys it.
 */
package mini.dicks;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Symbol extends OwgEntity2D
{
	public Symbol(V2D pos, String texName)
	{
		super(pos, -5, 8);
		texture = TextureLib.tex(texName);
		alarm[0] = 3;
		xScale = 2;
		yScale = 2;
	}
	
	@Override
	protected void alarmTriggered(int index)
	{
		if(index==0) { setVisible(false); alarm[1] = 4; }
		else if (index==1) { setVisible(true); alarm[2] = 8; }
		else if (index==2) { destroy(); }
	}
}
