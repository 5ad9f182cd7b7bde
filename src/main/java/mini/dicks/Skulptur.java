/*
 * Holds a cut result. On creation it shows an OK or NO Symbol with its sound and sets alarm 0 to
 * 15. When that alarm fires, an accepted piece moves left at 16 and a rejected one drops at 24
 * with one of three TRAESH sounds. destroy also frees its texture.
 */
package mini.dicks;

import audio.Audio;

import bogus.core.BogusCore;

import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;

public class Skulptur extends Kapp
{
	boolean accept;
	
	public Skulptur(V2D pos, Tex tex, int plankIndex, boolean accept)
	{
		super(pos, tex, plankIndex, false);
		alarm[0] = 15;
		this.accept = accept;
		if(accept)
		{
			new Symbol(pos.clone(), "OK");
			Audio.play("OK", null, 0.88, null, 1.0);
		}
		else
		{
			new Symbol(pos.clone(), "NO");
			Audio.play("NO", null, 0.88, null, 1.0);
		}
	}
	
	@Override
	protected void alarmTriggered(int index)
	{
		if(index==0)
		{
			if(accept)
			{
				speed.x(-16);
			}
			else
			{
				speed.y(24*1);
				Audio.play("TRAESH" + (int) (1+Math.random()*3), null, 0.99, null, 1.0);
			}
		}
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		texture.destroy(BogusCore.egl);
	}
}
