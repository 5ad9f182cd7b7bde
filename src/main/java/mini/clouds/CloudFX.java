/*
 * One fading cloud puff owned by Clouds. compute advances its timer and reports when the puff has
 * expired. render draws it at a random spot and mirrored size, with an alpha that rises and then
 * falls.
 */
package mini.clouds;

import bogus.core.BogusCore;

import owg.util.Calc;
import owg.util.euclidian.V2F;
import owg.util.opengl.TextureLib;

public class CloudFX 
{
	
	float x;
	float y;
	float t = 0;
	float sx;
	float sy;
	
	public CloudFX()
	{
		x = -1 + Calc.random() * 2;
		y = -1 + Calc.random() * 2;
		sx = 0.5f + Calc.random();
		sy = 0.5f + Calc.random();
		if (Math.random()<0.5)
			sx *= -1;
		if (Math.random()<0.5)
			sy *= -1;
	}
	
	public boolean compute()
	{
		// About 1/180 per call, so t reaches 2 and the puff expires after about 360 calls.
		t += 0.0055555555555555555555555555555555555555555555;
		if (t>=2) return true;
		return false;
	}
	
	public void render()
	{
		// Alpha rises to its 0.5 peak at t = 1 and falls back to 0 at t = 2.
		BogusCore.egl.setAlpha((t<1?t:2-t) * 0.5f);
		BogusCore.egl.enableTexture2D(TextureLib.tex("cloudFX"), 0);
		BogusCore.egl.unitSquare.render(new V2F(x,y), 0.25f * sx, 0.25f * sy, 1);
	}

}
