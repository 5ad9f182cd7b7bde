// Replaces the waark widget library's filler (owg.waark.widgets.WFiller): an empty widget that takes up the room a layout gives it.
package owg.waark.widgets;

import owg.util.opengl.EGL;
import owg.waark.WFrameManager;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;

public class WFiller extends WComponent
{
	public WFiller(WFrameManager manager)
	{
		super(manager);
	}
	
	@Override
	protected WCoordinate computePreferredSize()
	{
		return new WCoordinate(0, 0);
	}
	
	@Override
	protected void renderContent(EGL<?> egl, WRectangle bds)
	{
	}
}
