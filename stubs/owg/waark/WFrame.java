// Replaces the waark widget library's window (owg.waark.WFrame): a frame with an optional title bar and border around a content panel, shown, moved, laid out and closed through its frame manager; closing tells its window closed listeners.
package owg.waark;

import java.util.ArrayList;
import java.util.List;

import owg.util.euclidian.Compass;
import owg.util.opengl.EGL;
import owg.util.opengl.GLFont;
import owg.waark.dataevent.WActionEvent;
import owg.waark.dataevent.WActionListener;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.layouts.WVerticalLayout;
import owg.waark.widgets.WComponent;
import owg.waark.widgets.WPanel;

public class WFrame
{
	static final int DEFAULT_TITLE_HEIGHT = 13, DEFAULT_BORDER = 3;
	
	public final WFrameManager manager;
	public final List<WActionListener> windowClosedListeners = new ArrayList<>();
	
	private final String title;
	private final GLFont font;
	private final int titleHeight, border;
	private final WPanel contentPanel;
	private int x, y, width, height;
	private boolean visible;
	
	/**
	 * @param titleHeight the height of the title bar
	 * @param border the width of the frame around the content
	 */
	public WFrame(WFrameManager manager, String title, GLFont font, int titleHeight, int border)
	{
		this.manager = manager;
		this.title = title;
		this.font = font != null ? font : manager.getSkin().defaultFont;
		this.titleHeight = titleHeight;
		this.border = border;
		contentPanel = new WPanel(manager);
		WVerticalLayout l = new WVerticalLayout(contentPanel);
		l.cStretch[0] = 1;
		l.cStretch[1] = 1;
		manager.opened(this);
	}
	
	/** @param undecorated whether the frame is the content alone, with no title bar or border */
	public WFrame(WFrameManager manager, String title, boolean undecorated)
	{
		this(manager, title, null, undecorated ? 0 : DEFAULT_TITLE_HEIGHT, undecorated ? 0 : DEFAULT_BORDER);
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public WPanel getContentPanel()
	{
		return contentPanel;
	}
	
	public void add(WComponent c)
	{
		contentPanel.add(c);
	}
	
	/** The content panel's area in canvas coordinates. */
	public WRectangle getContentOrigin()
	{
		return new WRectangle(x + border, y + border + titleHeight, contentPanel.getWidth(), contentPanel.getHeight());
	}
	
	public void setContentSize(WCoordinate size)
	{
		width = size.x + 2 * border;
		height = size.y + 2 * border + titleHeight;
		layout();
	}
	
	public void setBounds(WRectangle r)
	{
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
		layout();
	}
	
	public void setLocation(WCoordinate c)
	{
		x = c.x;
		y = c.y;
	}
	
	public void layout()
	{
		contentPanel.setBounds(new WRectangle(0, 0, Math.max(0, width - 2 * border), Math.max(0, height - 2 * border - titleHeight)));
	}
	
	public void center()
	{
		x = (manager.getWidth() - width) / 2;
		y = (manager.getHeight() - height) / 2;
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public WRectangle getBounds()
	{
		return new WRectangle(x, y, width, height);
	}
	
	public boolean titleContains(WCoordinate c)
	{
		return titleHeight > 0 && new WRectangle(x + border, y + border, width - 2 * border, titleHeight).contains(c);
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	/** Shows the frame on top of the others. */
	public void show()
	{
		visible = true;
		manager.toFront(this);
	}
	
	/** Hides the frame for good and tells the window closed listeners. */
	public void close()
	{
		visible = false;
		manager.closed(this);
		WActionEvent e = new WActionEvent(this);
		for (WActionListener l : windowClosedListeners.toArray(new WActionListener[0]))
			l.actionPerformed(e);
	}
	
	void render(EGL<?> egl)
	{
		WSkin skin = manager.getSkin();
		if (border > 0 || titleHeight > 0)
		{
			WComponent.fill(egl, skin.windowFrame, x, y, width, height);
			WComponent.fill(egl, skin.disabledWindow, x + 1, y + 1, width - 2, height - 2);
		}
		if (titleHeight > 0)
		{
			boolean active = manager.isActive(this);
			WComponent.fill(egl, active ? skin.activeCaption : skin.inactiveCaption, x + border, y + border, width - 2 * border, titleHeight);
			if (font != null)
			{
				font.setColor(active ? skin.activeCaptionText : skin.inactiveCaptionText);
				font.render(egl, title, x + border + 2, y + border + titleHeight / 2f, Compass.WEST);
			}
		}
		contentPanel.render(egl);
	}
}
