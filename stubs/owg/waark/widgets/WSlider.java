// Replaces the waark widget library's slider (owg.waark.widgets.WSlider): a value from 0 to 1 set by dragging a thumb along a track, the thumb as long as the viewport size is to the total size; its listeners hear of each change.
package owg.waark.widgets;

import java.util.ArrayList;
import java.util.List;

import owg.util.opengl.EGL;
import owg.waark.WFrameManager;
import owg.waark.WSkin;
import owg.waark.dataevent.WChangeEvent;
import owg.waark.dataevent.WChangeListener;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WMouseEvent;

public class WSlider extends WComponent
{
	public final List<WChangeListener<Object>> valueChangeListeners = new ArrayList<>();
	
	private final boolean vertical;
	private final int thickness;
	private int totalSize = 1, viewportSize = 1;
	private float value;
	private int grab = -1;
	
	public WSlider(WFrameManager manager, boolean vertical, int thickness)
	{
		super(manager);
		this.vertical = vertical;
		this.thickness = thickness;
	}
	
	public void setTotalSize(int totalSize)
	{
		this.totalSize = Math.max(1, totalSize);
	}
	
	public void setViewportSize(int viewportSize)
	{
		this.viewportSize = Math.max(0, viewportSize);
	}
	
	public float getValue()
	{
		return value;
	}
	
	/** @param notify whether to tell the listeners */
	public void setValue(float v, boolean notify)
	{
		v = Math.max(0, Math.min(1, v));
		float old = value;
		value = v;
		if (notify && old != v)
		{
			WChangeEvent<Object> e = new WChangeEvent<>(this, old, v);
			for (WChangeListener<Object> l : new ArrayList<>(valueChangeListeners))
				l.valueChanged(e);
		}
	}
	
	private int trackLength()
	{
		return vertical ? getHeight() : getWidth();
	}
	
	private int thumbLength()
	{
		int track = trackLength();
		return Math.min(track, Math.max(thickness / 2, Math.round(track * Math.min(1f, viewportSize / (float) totalSize))));
	}
	
	private int thumbPosition()
	{
		return Math.round(value * (trackLength() - thumbLength()));
	}
	
	@Override
	public void mouse(WMouseEvent e)
	{
		int at = vertical ? e.y : e.x;
		if (e.type == WMouseEvent.Type.PRESS && e.button == WMouseEvent.Button.LEFT && isEnabled())
		{
			int t = thumbPosition();
			grab = at >= t && at < t + thumbLength() ? at - t : thumbLength() / 2;
		}
		else if (e.type == WMouseEvent.Type.RELEASE)
		{
			grab = -1;
			return;
		}
		else if (e.type != WMouseEvent.Type.DRAG || grab < 0)
			return;
		int room = trackLength() - thumbLength();
		if (room > 0)
			setValue((at - grab) / (float) room, true);
	}
	
	@Override
	protected WCoordinate computePreferredSize()
	{
		return vertical ? new WCoordinate(thickness, thickness * 4) : new WCoordinate(thickness * 4, thickness);
	}
	
	@Override
	protected void renderContent(EGL<?> egl, WRectangle bds)
	{
		WSkin skin = manager.getSkin();
		fill(egl, skin.buttonShadow, bds.x, bds.y, bds.width, bds.height);
		int t = thumbPosition(), l = thumbLength();
		int x = vertical ? bds.x : bds.x + t, y = vertical ? bds.y + t : bds.y;
		int w = vertical ? bds.width : l, h = vertical ? l : bds.height;
		fill(egl, skin.buttonHighlight, x, y, w, h);
		fill(egl, skin.windowFrame, x + 1, y + 1, w - 1, h - 1);
		fill(egl, skin.buttonFace, x + 1, y + 1, w - 2, h - 2);
	}
}
