// Replaces the waark widget library's frame manager (owg.waark.WFrameManager): the frames of one canvas in front-to-back order, the skin, the keyboard focus, and the AWT mouse, wheel and key events turned into widget events (mouse positions mapped from the AWT component into the canvas).
package owg.waark;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import owg.util.opengl.EGL;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WMouseEvent;
import owg.waark.widgets.WComponent;

public class WFrameManager
{
	private final int width, height;
	private final WSkin skin = new WSkin();
	/** Frames made and not closed. */
	private final List<WFrame> open = new ArrayList<>();
	/** Frames shown, the last on top. */
	private final List<WFrame> shown = new ArrayList<>();
	private WComponent focusOwner, hover, captured;
	private WFrame dragged;
	private int dragX, dragY;
	private Supplier<Rectangle> awtSource, awtTarget;
	
	public WFrameManager(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public WSkin getSkin()
	{
		return skin;
	}
	
	/**
	 * Mouse positions of AWT events are mapped from the source rectangle (in the AWT component)
	 * onto the target rectangle (in this canvas).
	 */
	public void setAWTMouseDimensionConversion(Supplier<Rectangle> source, Supplier<Rectangle> target)
	{
		awtSource = source;
		awtTarget = target;
	}
	
	synchronized void opened(WFrame f)
	{
		open.add(f);
	}
	
	synchronized void toFront(WFrame f)
	{
		shown.remove(f);
		shown.add(f);
	}
	
	synchronized void closed(WFrame f)
	{
		shown.remove(f);
		open.remove(f);
		if (focusOwner != null && focusOwner.getFrame() == f)
			setFocusOwner(null);
		if (hover != null && hover.getFrame() == f)
			hover = null;
		if (captured != null && captured.getFrame() == f)
			captured = null;
		if (dragged == f)
			dragged = null;
	}
	
	/** The open frame whose content panel is the given widget, or null. */
	public synchronized WFrame frameOf(WComponent root)
	{
		for (WFrame f : open)
			if (f.getContentPanel() == root)
				return f;
		return null;
	}
	
	public synchronized boolean isActive(WFrame f)
	{
		return !shown.isEmpty() && shown.get(shown.size() - 1) == f;
	}
	
	/** The topmost shown frame at a point of the canvas, or null. */
	public synchronized WFrame getFrameAt(WCoordinate c)
	{
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).getBounds().contains(c))
				return shown.get(i);
		return null;
	}
	
	/** The deepest widget at a point of the canvas, or null. */
	public synchronized WComponent getComponentAt(WCoordinate c)
	{
		WFrame f = getFrameAt(c);
		if (f == null)
			return null;
		WRectangle o = f.getContentOrigin();
		if (!o.contains(c))
			return null;
		return f.getContentPanel().getComponentAt(c.x - o.x, c.y - o.y);
	}
	
	public synchronized WComponent getFocusOwner()
	{
		return focusOwner;
	}
	
	public synchronized void setFocusOwner(WComponent c)
	{
		if (c == focusOwner)
			return;
		WComponent old = focusOwner;
		focusOwner = c;
		if (old != null)
			old.focusLost();
		if (c != null)
			c.focusGained();
	}
	
	private WCoordinate toCanvas(int x, int y)
	{
		if (awtSource == null || awtTarget == null)
			return new WCoordinate(x, y);
		Rectangle s = awtSource.get(), t = awtTarget.get();
		return new WCoordinate(t.x + (int) Math.floor((x - s.x) * (double) t.width / s.width),
			t.y + (int) Math.floor((y - s.y) * (double) t.height / s.height));
	}
	
	private static WMouseEvent.Button button(MouseEvent e)
	{
		switch (e.getButton())
		{
			case MouseEvent.BUTTON1:
				return WMouseEvent.Button.LEFT;
			case MouseEvent.BUTTON2:
				return WMouseEvent.Button.MIDDLE;
			case MouseEvent.BUTTON3:
				return WMouseEvent.Button.RIGHT;
			default:
				return WMouseEvent.Button.NONE;
		}
	}
	
	private static void dispatch(WComponent c, WMouseEvent.Type type, WMouseEvent.Button button, WCoordinate at, int wheel)
	{
		WRectangle r = c.getBoundsInCanvas();
		c.mouse(new WMouseEvent(type, button, at.x - r.x, at.y - r.y, wheel));
	}
	
	private void updateHover(WCoordinate at)
	{
		WComponent c = getComponentAt(at);
		if (c == hover)
			return;
		if (hover != null)
			dispatch(hover, WMouseEvent.Type.EXIT, WMouseEvent.Button.NONE, at, 0);
		hover = c;
		if (c != null)
			dispatch(c, WMouseEvent.Type.ENTER, WMouseEvent.Button.NONE, at, 0);
	}
	
	/**
	 * A press raises the frame under the mouse, starts moving it when on its title bar, and else
	 * focuses the widget under the mouse (if it can take the focus) and sends it the press; that
	 * widget then gets the drags and the release.
	 */
	public synchronized void processAWTMouseEvent(MouseEvent e)
	{
		WCoordinate at = toCanvas(e.getX(), e.getY());
		WMouseEvent.Button b = button(e);
		switch (e.getID())
		{
			case MouseEvent.MOUSE_PRESSED:
			{
				WFrame f = getFrameAt(at);
				if (f == null)
					return;
				toFront(f);
				if (f.titleContains(at))
				{
					dragged = f;
					dragX = at.x - f.getX();
					dragY = at.y - f.getY();
					return;
				}
				WComponent c = getComponentAt(at);
				if (c == null)
					return;
				captured = c;
				c.focus();
				dispatch(c, WMouseEvent.Type.PRESS, b, at, 0);
				break;
			}
			case MouseEvent.MOUSE_RELEASED:
			{
				dragged = null;
				WComponent c = captured;
				captured = null;
				if (c != null)
					dispatch(c, WMouseEvent.Type.RELEASE, b, at, 0);
				updateHover(at);
				break;
			}
			case MouseEvent.MOUSE_DRAGGED:
				if (dragged != null)
					dragged.setLocation(new WCoordinate(at.x - dragX, at.y - dragY));
				else if (captured != null)
					dispatch(captured, WMouseEvent.Type.DRAG, b, at, 0);
				updateHover(at);
				break;
			case MouseEvent.MOUSE_MOVED:
				updateHover(at);
				if (hover != null)
					dispatch(hover, WMouseEvent.Type.MOVE, b, at, 0);
				break;
			case MouseEvent.MOUSE_EXITED:
				if (hover != null)
					dispatch(hover, WMouseEvent.Type.EXIT, WMouseEvent.Button.NONE, at, 0);
				hover = null;
				break;
			default:
				break;
		}
	}
	
	/** Sends the wheel to the widget under the mouse and each panel around it. */
	public synchronized void processAWTMouseWheelEvent(MouseWheelEvent e)
	{
		WCoordinate at = toCanvas(e.getX(), e.getY());
		for (WComponent c = getComponentAt(at); c != null; c = c.getParent())
			dispatch(c, WMouseEvent.Type.WHEEL, WMouseEvent.Button.NONE, at, e.getWheelRotation());
	}
	
	/** Sends key events to the widget that has the focus, if its frame is shown. */
	public synchronized void processAWTKeyEvent(KeyEvent e)
	{
		if (focusOwner != null && focusOwner.getFrame() != null && focusOwner.getFrame().isVisible())
			focusOwner.key(e);
	}
	
	/** Maps an area of this canvas to a scissor box in the current viewport's pixels. */
	public Rectangle toScissor(EGL<?> egl, int x, int y, int w, int h)
	{
		Rectangle vp = egl.getViewport();
		double sx = vp.width / (double) width, sy = vp.height / (double) height;
		int x0 = (int) Math.floor(vp.x + x * sx), x1 = (int) Math.ceil(vp.x + (x + w) * sx);
		int y0 = (int) Math.floor(vp.y + vp.height - (y + h) * sy), y1 = (int) Math.ceil(vp.y + vp.height - y * sy);
		return new Rectangle(x0, y0, x1 - x0, y1 - y0);
	}
	
	/** Draws the shown frames back to front over the whole canvas, y growing downward. */
	public synchronized void renderFrames(EGL<?> egl)
	{
		egl.setViewport(0, 0, width, height);
		egl.projectionMatrix().push();
		egl.projectionMatrix().identity();
		egl.projectionMatrix().ortho(0, width, height, 0, -1, 1);
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().identity();
		for (WFrame f : shown.toArray(new WFrame[0]))
			f.render(egl);
		egl.modelviewMatrix().pop();
		egl.projectionMatrix().pop();
	}
}
