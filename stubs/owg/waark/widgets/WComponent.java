// Replaces the waark widget library's widget base (owg.waark.widgets.WComponent): bounds relative to the parent panel, preferred size, focus, enabled state, background, and the mouse and key hooks that the frame manager calls.
package owg.waark.widgets;

import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import owg.util.data.property.Property;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.waark.WFrame;
import owg.waark.WFrameManager;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WMouseEvent;

public abstract class WComponent
{
	public final WFrameManager manager;
	/** Null for no background. */
	public final Property<ColorF> backgroundColor = new Property<>(null);
	
	WComponent parent;
	private final WRectangle bounds = new WRectangle(0, 0, 0, 0);
	private WCoordinate preferredSize;
	private boolean enabled = true;
	
	protected WComponent(WFrameManager manager)
	{
		this.manager = manager;
	}
	
	/** The size this widget asks for when setPreferredSize was not called: from its content. */
	protected abstract WCoordinate computePreferredSize();
	
	/** Draws the content inside the given bounds in canvas coordinates. */
	protected abstract void renderContent(EGL<?> egl, WRectangle bds);
	
	public WCoordinate getPreferredSize()
	{
		return preferredSize != null ? new WCoordinate(preferredSize.x, preferredSize.y) : computePreferredSize();
	}
	
	public void setPreferredSize(WCoordinate size)
	{
		preferredSize = size;
	}
	
	/** Relative to the parent panel. */
	public WRectangle getBounds()
	{
		return new WRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
	}
	
	public void setBounds(WRectangle r)
	{
		bounds.x = r.x;
		bounds.y = r.y;
		bounds.width = r.width;
		bounds.height = r.height;
		layout();
	}
	
	/** Places the children, if any, within the current bounds. */
	public void layout()
	{
	}
	
	public int getX()
	{
		return bounds.x;
	}
	
	public int getY()
	{
		return bounds.y;
	}
	
	public int getWidth()
	{
		return bounds.width;
	}
	
	public int getHeight()
	{
		return bounds.height;
	}
	
	public WComponent getParent()
	{
		return parent;
	}
	
	/** The widgets inside this one, drawn over it in order. */
	protected List<WComponent> children()
	{
		return Collections.emptyList();
	}
	
	public WFrame getFrame()
	{
		WComponent c = this;
		while (c.parent != null)
			c = c.parent;
		return manager.frameOf(c);
	}
	
	/** Where the children's origin lies relative to this widget's origin. */
	WCoordinate childOffset()
	{
		return new WCoordinate(0, 0);
	}
	
	public WRectangle getBoundsInCanvas()
	{
		int x = bounds.x, y = bounds.y;
		WComponent c = this;
		while (c.parent != null)
		{
			WCoordinate o = c.parent.childOffset();
			x += c.parent.bounds.x + o.x;
			y += c.parent.bounds.y + o.y;
			c = c.parent;
		}
		WFrame frame = manager.frameOf(c);
		if (frame != null)
		{
			WRectangle f = frame.getContentOrigin();
			x += f.x;
			y += f.y;
		}
		return new WRectangle(x, y, bounds.width, bounds.height);
	}
	
	/** The deepest widget under a point relative to this widget's parent, or null. */
	public WComponent getComponentAt(int x, int y)
	{
		if (!bounds.contains(x, y))
			return null;
		WCoordinate o = childOffset();
		List<WComponent> ch = children();
		for (int i = ch.size() - 1; i >= 0; i--)
		{
			WComponent hit = ch.get(i).getComponentAt(x - bounds.x - o.x, y - bounds.y - o.y);
			if (hit != null)
				return hit;
		}
		return this;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		if (!enabled && manager.getFocusOwner() == this)
			manager.setFocusOwner(null);
	}
	
	public boolean canFocus()
	{
		return false;
	}
	
	/** Makes this widget receive the keys, if it can take the focus. */
	public void focus()
	{
		if (canFocus() && enabled)
			manager.setFocusOwner(this);
	}
	
	public boolean hasFocus()
	{
		return manager.getFocusOwner() == this;
	}
	
	/** Called when this widget takes the focus. */
	public void focusGained()
	{
	}
	
	/** Called when this widget loses the focus. */
	public void focusLost()
	{
	}
	
	/** Called with the mouse events over this widget, and the ones that follow a press on it. */
	public void mouse(WMouseEvent e)
	{
	}
	
	/** Called with the key events while this widget has the focus. */
	public void key(KeyEvent e)
	{
	}
	
	/** Lays out the whole frame again, after a change of content size. */
	protected void relayout()
	{
		WFrame f = getFrame();
		if (f != null)
			f.getContentPanel().layout();
	}
	
	public void render(EGL<?> egl)
	{
		WRectangle bds = getBoundsInCanvas();
		ColorF bg = backgroundColor.get();
		if (bg != null)
			fill(egl, bg, bds.x, bds.y, bds.width, bds.height);
		renderContent(egl, bds);
		for (WComponent c : children())
			c.render(egl);
	}
	
	public static void fill(EGL<?> egl, ColorF color, float x, float y, float w, float h)
	{
		egl.disableTexture();
		egl.setColor(color);
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translatef(x, y, 0);
		egl.modelviewMatrix().scalef(w, h, 1);
		egl.nwSquare.render();
		egl.modelviewMatrix().pop();
	}
}
