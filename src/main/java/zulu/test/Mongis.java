/*
 * Entity that starts at a random point in the top-left quarter of the Test screen, rises one pixel
 * per step, wraps to the bottom, and draws a red-tinted random sprite frame.
 */
package zulu.test;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import java.awt.Point;

import owg.util.editor2d.EntityBase;
import owg.util.opengl.ColorF;

public class Mongis extends EntityBase
{
	Point location;
	Sprite spr;
	public Mongis()
	{
		super(Test.me.list, 0);
		spr = new Sprite("randydance");
		location= new Point();
		location.x = (int) (Math.random()*Test.width/2);
		location.y = (int) (Math.random()*Test.height/2);
	}

	@Override
	public void beginStep()
	{
	}

	@Override
	public void step()
	{
		location.y--;
		// At y 0 the point moves down a full screen, e.g. 0 becomes 486.
		if(location.y<=0)
			location.y += Test.height;
	}

	@Override
	public void endStep()
	{
	}

	@Override
	public void render()
	{
		BogusCore.egl.setColor(ColorF.RED);
		spr.render(Math.random()*spr.length, location.x, location.y-BogusCore.getInterp(), 32f/spr.texture.width, 32f/spr.texture.height, 0);
		BogusCore.egl.disableTexture();
	}

}
