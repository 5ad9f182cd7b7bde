/*
 * A level tile that stays registered in DotMatrix's grid for its whole life. It is added when
 * built and removed when destroyed, and a move takes it out before the position changes and puts
 * it back after, so the grid tracks pos. On start it switches to the top texture if the cell 8
 * units above is free.
 */
package mini.dotm;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Ground extends OwgEntity2D implements Placeable2D, Startable2D, Touchable2D
{

	public Ground(V2D pos)
	{
		super(pos);
		orientation = Compass.NORTHWEST;
		DotMatrix.instance(DotMatrix.class).grid.add(this);
		texture = TextureLib.tex("grond");
	}
	
	@Override
	public void destroy()
	{
		DotMatrix.instance(DotMatrix.class).grid.remove(this);
		super.destroy();
	}
	
	@Override
	public void setLocation(double x, double y, boolean tentative)
	{
		DotMatrix.instance(DotMatrix.class).grid.remove(this);
		super.setLocation(x, y, tentative);
		DotMatrix.instance(DotMatrix.class).grid.add(this);
	}
	
	@Override
	public void start()
	{
		if (DotMatrix.instance(DotMatrix.class).grid.isFree(pos.x(), pos.y() - 8))
			texture = TextureLib.tex("top");
	}
}
