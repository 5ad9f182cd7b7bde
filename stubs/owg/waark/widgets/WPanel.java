// Replaces the waark widget library's panel (owg.waark.widgets.WPanel): a widget holding others, placed by its layout inside its content borders.
package owg.waark.widgets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import owg.util.opengl.EGL;
import owg.waark.WFrameManager;
import owg.waark.geom.WBorders;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.layouts.WLayout;

public class WPanel extends WComponent
{
	private final List<WComponent> components = new ArrayList<>();
	private WLayout layout;
	private WBorders contentBorders = new WBorders(0, 0, 0, 0);
	
	public WPanel(WFrameManager manager)
	{
		super(manager);
	}
	
	public void add(WComponent c)
	{
		if (c.parent instanceof WPanel)
			((WPanel) c.parent).remove(c);
		c.parent = this;
		components.add(c);
		if (layout != null)
			layout.added(c);
	}
	
	public void remove(WComponent c)
	{
		if (components.remove(c))
		{
			c.parent = null;
			if (manager.getFocusOwner() != null && isInside(manager.getFocusOwner(), c))
				manager.setFocusOwner(null);
		}
	}
	
	public void removeAll()
	{
		for (WComponent c : components.toArray(new WComponent[0]))
			remove(c);
	}
	
	private static boolean isInside(WComponent c, WComponent ancestor)
	{
		for (; c != null; c = c.parent)
			if (c == ancestor)
				return true;
		return false;
	}
	
	/** The widgets added, in order. */
	public List<WComponent> getComponents()
	{
		return Collections.unmodifiableList(components);
	}
	
	@Override
	protected List<WComponent> children()
	{
		return components;
	}
	
	public WLayout getLayout()
	{
		return layout;
	}
	
	/** Called by a layout made for this panel. */
	public void setLayout(WLayout layout)
	{
		this.layout = layout;
		for (WComponent c : components)
			layout.added(c);
	}
	
	public WBorders getContentBorders()
	{
		return contentBorders;
	}
	
	public void setContentBorders(WBorders borders)
	{
		contentBorders = borders;
	}
	
	@Override
	protected WCoordinate computePreferredSize()
	{
		if (layout != null)
			return layout.getPreferredSize();
		return new WCoordinate(contentBorders.left + contentBorders.right, contentBorders.top + contentBorders.bottom);
	}
	
	/** Places the widgets by the layout, then lays out each of them. */
	@Override
	public void layout()
	{
		if (layout != null)
			layout.layout();
		else
			for (WComponent c : components)
				c.layout();
	}
	
	@Override
	protected void renderContent(EGL<?> egl, WRectangle bds)
	{
	}
}
