// Replaces the waark widget library's scroll pane (owg.waark.widgets.WScrollPane): shows part of a taller (or wider) widget, scrolled by the mouse wheel or by pressing or dragging on its bar.
package owg.waark.widgets;

import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

import owg.util.opengl.EGL;
import owg.waark.WFrameManager;
import owg.waark.WSkin;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WMouseEvent;

public class WScrollPane extends WComponent
{
	static final int WHEEL_STEP = 12;
	
	private final WComponent view;
	private final boolean vertical;
	private final int border, barThickness;
	private int scroll;
	
	/**
	 * @param vertical whether the view scrolls up and down (else left and right)
	 * @param border space kept free around the view and bar
	 * @param barThickness the width of the scroll bar
	 */
	public WScrollPane(WFrameManager manager, WComponent view, boolean vertical, int border, int barThickness)
	{
		super(manager);
		this.view = view;
		this.vertical = vertical;
		this.border = border;
		this.barThickness = barThickness;
		view.parent = this;
	}
	
	@Override
	protected List<WComponent> children()
	{
		return Collections.singletonList(view);
	}
	
	private int axis(WCoordinate c)
	{
		return vertical ? c.y : c.x;
	}
	
	/** The visible length of the view along the scrolling axis. */
	private int viewportLength()
	{
		return Math.max(0, (vertical ? getHeight() : getWidth()) - 2 * border);
	}
	
	private int viewLength()
	{
		return vertical ? view.getHeight() : view.getWidth();
	}
	
	private WRectangle viewport()
	{
		if (vertical)
			return new WRectangle(border, border, Math.max(0, getWidth() - 2 * border - barThickness), viewportLength());
		return new WRectangle(border, border, viewportLength(), Math.max(0, getHeight() - 2 * border - barThickness));
	}
	
	@Override
	WCoordinate childOffset()
	{
		return vertical ? new WCoordinate(border, border - scroll) : new WCoordinate(border - scroll, border);
	}
	
	@Override
	protected WCoordinate computePreferredSize()
	{
		WCoordinate p = view.getPreferredSize();
		if (vertical)
			return new WCoordinate(p.x + barThickness + 2 * border, p.y + 2 * border);
		return new WCoordinate(p.x + 2 * border, p.y + barThickness + 2 * border);
	}
	
	@Override
	public void layout()
	{
		WRectangle vp = viewport();
		WCoordinate p = view.getPreferredSize();
		if (vertical)
			view.setBounds(new WRectangle(0, 0, vp.width, Math.max(p.y, vp.height)));
		else
			view.setBounds(new WRectangle(0, 0, Math.max(p.x, vp.width), vp.height));
		setScroll(scroll);
	}
	
	public int getScroll()
	{
		return scroll;
	}
	
	public void setScroll(int s)
	{
		scroll = Math.max(0, Math.min(s, viewLength() - viewportLength()));
	}
	
	/** Scrolls as little as needed to show the view from y to y + height. */
	public void ensureYVisible(int y, int height)
	{
		if (y < scroll)
			setScroll(y);
		else if (y + height > scroll + viewportLength())
			setScroll(y + height - viewportLength());
	}
	
	@Override
	public WComponent getComponentAt(int x, int y)
	{
		if (!getBounds().contains(x, y))
			return null;
		WRectangle vp = viewport();
		if (vp.contains(x - getX(), y - getY()))
			return super.getComponentAt(x, y);
		return this;
	}
	
	@Override
	public void mouse(WMouseEvent e)
	{
		if (e.type == WMouseEvent.Type.WHEEL)
			setScroll(scroll + e.wheelRotation * WHEEL_STEP);
		else if ((e.type == WMouseEvent.Type.PRESS || e.type == WMouseEvent.Type.DRAG) && viewLength() > 0)
		{
			// The bar stands for the whole view: pressing at a point centers the viewport there.
			int at = (vertical ? e.y : e.x) - border;
			setScroll(at * viewLength() / Math.max(1, viewportLength()) - viewportLength() / 2);
		}
	}
	
	@Override
	public void render(EGL<?> egl)
	{
		WRectangle bds = getBoundsInCanvas();
		if (backgroundColor.get() != null)
			fill(egl, backgroundColor.get(), bds.x, bds.y, bds.width, bds.height);
		WRectangle vp = viewport();
		boolean wasScissor = egl.isScissorEnabled();
		Rectangle oldScissor = egl.getScissor();
		Rectangle clip = manager.toScissor(egl, bds.x + vp.x, bds.y + vp.y, vp.width, vp.height);
		if (wasScissor)
			clip = clip.intersection(oldScissor);
		egl.setScissor(clip.x, clip.y, Math.max(0, clip.width), Math.max(0, clip.height));
		egl.setScissorEnabled(true);
		view.render(egl);
		egl.setScissor(oldScissor.x, oldScissor.y, oldScissor.width, oldScissor.height);
		egl.setScissorEnabled(wasScissor);
		renderContent(egl, bds);
	}
	
	@Override
	protected void renderContent(EGL<?> egl, WRectangle bds)
	{
		WSkin skin = manager.getSkin();
		int len = viewportLength();
		int thumb = viewLength() <= len ? len : Math.max(4, len * len / viewLength());
		int thumbAt = viewLength() <= len ? 0 : (len - thumb) * scroll / (viewLength() - len);
		if (vertical)
		{
			int bx = bds.x + bds.width - border - barThickness;
			fill(egl, skin.disabledWindow, bx, bds.y + border, barThickness, len);
			fill(egl, skin.buttonShadow, bx, bds.y + border + thumbAt, barThickness, thumb);
			fill(egl, skin.buttonFace, bx + 1, bds.y + border + thumbAt + 1, barThickness - 2, thumb - 2);
		}
		else
		{
			int by = bds.y + bds.height - border - barThickness;
			fill(egl, skin.disabledWindow, bds.x + border, by, len, barThickness);
			fill(egl, skin.buttonShadow, bds.x + border + thumbAt, by, thumb, barThickness);
			fill(egl, skin.buttonFace, bds.x + border + thumbAt + 1, by + 1, thumb - 2, barThickness - 2);
		}
	}
}
