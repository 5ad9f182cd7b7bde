/*
 * Draws a full-screen colour overlay for the disco. Each thump advances a four-colour cycle with a
 * fresh random alpha. Outside edit mode, render draws a dark sprite at the camera twice in that
 * colour, once with invert and once with square blending.
 */
package loc.disco;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

public class Lighting extends Entity implements Thumpable
{
	private final transient ColorF[] colors = new ColorF[]{
			ColorF.MAGENTA,
			ColorF.YELLOW,
			ColorF.GREEN,
			ColorF.CYAN,
	};
	private transient int index = -1;

	/**
	 * Field initializers run in order, so index is already -1 here and the first colour is MAGENTA
	 * at index 0.
	 */
	private ColorF color = genColor();

	public Lighting(V2D pos)
	{
		super(pos);
		setDepth(-1000);
		Disco.me.addThumpable(this);
		sprite = new Sprite("dark", Compass.NORTHWEST);
		xscale = 6.75f / 2;
		yscale = 3.7968750f / 2;
	}

	@Override
	public void step()
	{
	}

	@Override
	public void render()
	{
		if (!Disco.me.editor.isEditingEnabled())
		{
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(Disco.me.camera.pos.x(), Disco.me.camera.pos.y(), 0);
			BogusCore.egl.setBlendMode(BlendMode.INVERT);
			sprite.render(0, 0, 0, xscale, yscale, 0, color);
			BogusCore.egl.setBlendMode(BlendMode.SQUARE);
			sprite.render(0, 0, 0, xscale, yscale, 0, color);
			BogusCore.egl.modelviewMatrix().pop();
		}
		// Reset even when edit mode skips drawing, so later renders always start from NORMAL_PRE.
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	}

	private ColorF genColor()
	{
		// Wraps modulo the array length, so colours repeat every four beats.
		index = ++index % colors.length;
		return new ColorF(colors[index], 0.1f + (float) Calc.random(0.8));
	}

	@Override
	public void thump(int beatId, float intensity)
	{
		color = genColor();
	}
}
