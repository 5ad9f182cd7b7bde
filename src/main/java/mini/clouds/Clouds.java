/*
 * A full-screen sky layer drawn in a -1..1 orthographic projection. It shows a cloud texture, a
 * randomly repositioned eagle, a looping eagle flight, additive puffs, and a fading image with a
 * spiral trail, then a multiply overlay. step drives all the timers and the puff list. render only
 * reads that state, apart from switching blend modes and restoring the projection.
 */
package mini.clouds;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import java.util.ArrayList;
import java.util.Iterator;

import mini.pogo.Pogo;

import owg.util.Calc;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Clouds extends Entity
{
	
	public Clouds()
	{
		super(0,0);
		randomizeE2();
		randImage();
		setDepth(200);
	}
	
	float e2x;
	float e2y;
	float e2a;
	/**
	 * Counts down to the next burst of eagle-2 moves.
	 */
	int e2delay = (int) (Math.random()*600); 
	ArrayList<CloudFX> clouds = new ArrayList<CloudFX>();
	/**
	 * Starts at 50, so the first puff appears 30 steps in.
	 */
	long time = 50;
	String image;
	float imageX;
	float imageY;
	float imageA;
	int imageTime;
	int imageDelay;
	
	private void randomizeE2()
	{
		e2x = Calc.random()*2-1;
		e2y = Calc.random()*2-1;
		e2a = Calc.random();
	}

	@Override
	public void step()
	{
		time += 1;
		if (time % 80 == 0)
			clouds.add(new CloudFX());
		// Using the iterator's remove lets finished puffs be dropped while the list is being
		// walked.
		Iterator<CloudFX> it = clouds.iterator();
		while (it.hasNext())
		{
			CloudFX c = it.next();
			if (c.compute())
				it.remove();
		}
		e2delay--;
		if (e2delay <=0)
			e2delay = (int) (Math.random()*600);
		// For the last 15 steps of each countdown, and right after any reset that lands below 16,
		// eagle 2 jumps to a new spot and alpha every step.
		if (e2delay<16)
			randomizeE2();
		imageDelay--;
		// Fades in by 0.01 per step during the final imageTime steps, so peak alpha is at most
		// about 0.3. It then fades out, and a new image is picked only once it is fully faded and
		// the delay has run out.
		if (imageDelay < imageTime && imageDelay > 0)
			imageA += 0.01;
		else if (imageA > 0)
			imageA -= 0.01;
		else if (imageDelay <=0)
			randImage();
	}
	
	private void randImage()
	{
		image = "chocobo" + (int)(1+Math.random()*3);
		imageX = -0.5f + Calc.random();
		imageY = -0.5f + Calc.random();
		imageTime = 1 + (int)(Math.random()*30);
		imageDelay = imageTime + (int)(Math.random()*450);
	}

	@Override
	public void render()
	{
		// Pixel sizes are multiplied by SX and SY to turn them into sizes in the -1..1 projection.
		float SX = 1 / (float) BogusCore.panel.getWidth();
		float SY = 1 / (float) BogusCore.panel.getHeight();
		BogusCore.egl.projectionMatrix().push();
		BogusCore.egl.projectionMatrix().identity();
		BogusCore.egl.projectionMatrix().ortho(-1, 1, 1, -1, -1, 1);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		BogusCore.egl.setColor(ColorF.WHITE);
		BogusCore.egl.enableTexture2D(TextureLib.tex("clouds"), 0);
		BogusCore.egl.unitSquare.render();
		BogusCore.egl.setAlpha(e2a);
		BogusCore.egl.enableTexture2D(TextureLib.tex("majesticEagle2"), 0);
		BogusCore.egl.unitSquare.render(new V2F(e2x,e2y), 128f*SX, 128f*SY, 1);
		// Eagle 1 crosses from x -1 to 1 every 400 steps. p advances once per pass and sets both
		// the sign and the sweep of the sine height. For example, at time 850: t = 0.125, p = 6,
		// and e1y = sin(0.75).
		float t = ((float)(time % 400))/(float)400;
		float e1x = -1 + 2*t;
		int p = (int) (((time/400) + 4) % 8);
		float e1y = (p%2==0?1:-1) * Calc.fastSin(t * p);
		BogusCore.egl.setAlpha(1);
		BogusCore.egl.enableTexture2D(TextureLib.tex("majesticEagle1"), 0);
		BogusCore.egl.unitSquare.render(new V2F(e1x,e1y), 128f*SX, 64f*SY, 1);
		// Copies two units to the left and right keep the sprite visible as it wraps past either
		// edge.
		BogusCore.egl.unitSquare.render(new V2F(e1x-2,e1y), 128f*SX, 64f*SY, 1);
		BogusCore.egl.unitSquare.render(new V2F(e1x+2,e1y), 128f*SX, 64f*SY, 1);
		BogusCore.egl.setBlendMode(BlendMode.ADD);
		for (CloudFX c : clouds)
			c.render();
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		if (imageA > 0)
		{
			BogusCore.egl.setAlpha(imageA);
			Tex tex = TextureLib.tex(image);
			BogusCore.egl.enableTexture2D(tex, 0);
			BogusCore.egl.unitSquare.render(new V2F(imageX,imageY), tex.width*SX/2, tex.height*SY/2, 1);
			float angle = 0;
			float radius = 3;
			// One trail copy per 0.005 of alpha, each drawn fainter than the one before.
			float count = 1+(imageA * 200);
			for (int i = 0; i<count; i++)
			{
				BogusCore.egl.setAlpha(0.5f*imageA*(count-i)/count);
				float dx = Calc.fastCos(angle * ((float)Math.PI/180)) * radius * SX;
				float dy = -Calc.fastSin(angle * ((float)Math.PI/180)) * radius * SY;
				BogusCore.egl.unitSquare.render(new V2F(imageX + dx,imageY + dy),
						tex.width*SX/2, tex.height*SY/2, 1);
				// The angle steps 90/radius degrees, so the first ring at radius 3 holds 12 copies
				// 30 degrees apart. The next ring, at radius 12, holds 48.
				angle += 90/radius;
				if (angle > 359)
				{
					angle = 0;
					radius += 9;
				}
			}
		}
		// The projection is restored before the overlay is drawn with multiply blending. The blend
		// mode left set afterwards is NORMAL_PRE.
		BogusCore.egl.projectionMatrix().pop();
		BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
		Pogo.me.OVERLAY.render(0, 0, 0, 1, 1, 0, ColorF.WHITE);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	}

}
