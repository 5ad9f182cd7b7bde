/*
 * Editor-placed rectangular block whose bounds run from pos (min corner) across xscale by yscale.
 * Committed sizes snap to multiples of 32. When isSolid is set, start adds it to Multiboss solids
 * and destroy removes it. render tiles a brick texture, and with depthIllusion set it draws a
 * second face raised by HEIGHT.
 */
package mini.bossmulti.placeable;

import bogus.core.BogusCore;

import mini.bossmulti.AABB2D;
import mini.bossmulti.Detectable;
import mini.bossmulti.Multiboss;

import owg.util.data.property.Property;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Brick extends EntityBase implements Placeable2D, Scaleable2D, Startable2D, AABB2D, Detectable
{
	private final V2D pos;
	private final Property<Boolean> depthIllusion = new Property<Boolean>(true);
	private final Property<Boolean> isSolid = new Property<Boolean>(true);
	
	public Brick(InstanceList list, V2D pos)
	{
		super(list);
		this.pos = pos;
	}
	
	/**
	 * The default size is one 32-unit tile.
	 */
	private float xscale = 32, yscale = 32;
	private String name;
	
	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative)
	{
		xscale = newXScale;
		yscale = newYScale;
		
		// Only committed sizes snap: 50 rounds to 64, and 15 rounds to 0, which can leave a
		// zero-size brick.
		if (!tentative)
		{
			this.xscale = Math.round(this.xscale / 32) * 32f;
			this.yscale = Math.round(this.yscale / 32) * 32f;
		}
	}
	
	@Override
	public float getXScale()
	{
		return xscale;
	}

	@Override
	public float getYScale()
	{
		return yscale;
	}

	@Override
	public void setLocation(double x, double y, boolean tentative)
	{
		pos.set(x, y);
	}

	@Override
	public double getX()
	{
		return pos.p[0];
	}

	@Override
	public double getY()
	{
		return pos.p[1];
	}

	@Override
	public String getDefaultName()
	{
		return "Floor";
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

	@Override
	public double getMinX()
	{
		return pos.p[0];
	}

	@Override
	public double getMaxX()
	{
		return pos.p[0] + xscale;
	}

	@Override
	public double getMinY()
	{
		return pos.p[1];
	}

	@Override
	public double getMaxY()
	{
		return pos.p[1] + yscale;
	}

	@Override
	public void beginStep() {}
	@Override
	public void step() {}
	@Override
	public void endStep() {}

	private static final float HEIGHT = 48;
	
	@Override
	public void render()
	{
		BogusCore.egl.textureMatrix().push();
		// Makes the texture repeat once per 32 units.
		BogusCore.egl.textureMatrix().scalef(xscale / 32, yscale / 32, 1);
		
		BogusCore.egl.modelviewMatrix().push();
		// The y coordinate is also passed as depth.
		BogusCore.egl.modelviewMatrix().translated(pos.p[0], pos.p[1], pos.p[1]);
		BogusCore.egl.enableTexture2D(TextureLib.tex("brick"), 0);
		float yscale = this.yscale;
		
		// The second pass is shifted up by HEIGHT, uses texture unit 1 and is at least 48 tall. A
		// 32-tall brick gets a 48-tall upper face.
		final int iter = (depthIllusion.get() ? 2 : 1);
		
		for (int i = 0; i < iter; i++)
		{
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().scalef(xscale, yscale, 1);
			BogusCore.egl.nwSquare.render();
			BogusCore.egl.modelviewMatrix().pop();
			
			if (i == 0)
			{
				BogusCore.egl.modelviewMatrix().translated(0, -HEIGHT, 0);
				BogusCore.egl.enableTexture2D(TextureLib.tex("brick"), 1);
				yscale = Math.max(HEIGHT, yscale);
			}
		}
		
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.textureMatrix().pop();
	}

	@Override
	public void start()
	{
		final Multiboss multiboss = Multiboss.instance(Multiboss.class);
		// isSolid must hold the same value at destroy as at start, or the solids set keeps or
		// misses this brick.
		if (isSolid.get())
			multiboss.solids.add(this, this);
		Detectable.super.register();
	}
	
	@Override
	public void destroy()
	{
		final Multiboss multiboss = Multiboss.instance(Multiboss.class);
		if (isSolid.get())
			multiboss.solids.remove(this, this);
		Detectable.super.unregister();
		super.destroy();
	}

	@Override
	public void detectedBy(Worm worm)
	{
		
	}
}
