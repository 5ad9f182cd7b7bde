// Replaces the waark widget library's layout base (owg.waark.layouts.WLayout): places a panel's widgets in a row along one axis, with a border, padding between them, per-widget stretch weights taken from cStretch when each is added, and an alignment for the room left over.
package owg.waark.layouts;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import owg.util.euclidian.Compass;
import owg.waark.geom.WBorders;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.widgets.WComponent;
import owg.waark.widgets.WPanel;

public abstract class WLayout
{
	public final WPanel panel;
	/** 0 lays the widgets out along x, 1 along y. */
	private final int axis;
	/** Space kept free inside the panel's edges, besides its content borders. */
	public int border = 0;
	/** Space between widgets along the axis. */
	public int axisPadding = 0;
	/**
	 * The x and y stretch weights given to widgets added from now on. Along the axis, leftover room
	 * is shared by weight; across it, a weight above 0 fills the panel.
	 */
	public float[] cStretch = {0, 0};
	/** Where widgets sit in room that no weight takes. */
	public Compass alignment = Compass.NORTHWEST;
	
	private final Map<WComponent, float[]> stretch = new IdentityHashMap<>();
	
	protected WLayout(WPanel panel, int axis)
	{
		this.panel = panel;
		this.axis = axis;
		panel.setLayout(this);
	}
	
	/** Records the current stretch weights for a widget added to the panel. */
	public void added(WComponent c)
	{
		stretch.put(c, cStretch.clone());
	}
	
	private float[] stretchOf(WComponent c)
	{
		float[] s = stretch.get(c);
		return s != null ? s : new float[2];
	}
	
	public WCoordinate getPreferredSize()
	{
		List<WComponent> cs = panel.getComponents();
		int along = 0, across = 0;
		for (WComponent c : cs)
		{
			int[] p = size(c.getPreferredSize());
			along += p[axis];
			across = Math.max(across, p[1 - axis]);
		}
		along += axisPadding * Math.max(0, cs.size() - 1);
		WBorders b = panel.getContentBorders();
		int[] size = new int[2];
		size[axis] = along;
		size[1 - axis] = across;
		return new WCoordinate(size[0] + 2 * border + b.left + b.right, size[1] + 2 * border + b.top + b.bottom);
	}
	
	/** Sets the bounds of the panel's widgets within the panel's current size, and lays them out. */
	public void layout()
	{
		List<WComponent> cs = panel.getComponents();
		WBorders b = panel.getContentBorders();
		int[] start = {border + b.left, border + b.top};
		int[] room = {panel.getWidth() - 2 * border - b.left - b.right, panel.getHeight() - 2 * border - b.top - b.bottom};
		float[] align = {alignment.dx, alignment.dy};
		
		int[][] prefs = new int[cs.size()][];
		int sum = 0;
		float weights = 0;
		for (int i = 0; i < cs.size(); i++)
		{
			prefs[i] = size(cs.get(i).getPreferredSize());
			sum += prefs[i][axis];
			weights += stretchOf(cs.get(i))[axis];
		}
		int extra = room[axis] - sum - axisPadding * Math.max(0, cs.size() - 1);
		int pos = start[axis];
		if (weights <= 0 && extra > 0)
			pos += Math.round(extra * align[axis]);
		int given = 0;
		float weightSoFar = 0;
		for (int i = 0; i < cs.size(); i++)
		{
			WComponent c = cs.get(i);
			float[] s = stretchOf(c);
			int[] at = new int[2], size = new int[2];
			size[axis] = prefs[i][axis];
			if (weights > 0 && extra > 0 && s[axis] > 0)
			{
				// Shares out the rounding so the weighted sizes add up to the extra room exactly.
				weightSoFar += s[axis];
				int share = Math.round(extra * weightSoFar / weights) - given;
				given += share;
				size[axis] += share;
			}
			at[axis] = pos;
			if (s[1 - axis] > 0)
				size[1 - axis] = room[1 - axis];
			else
				size[1 - axis] = Math.min(prefs[i][1 - axis], room[1 - axis]);
			at[1 - axis] = start[1 - axis] + Math.round((room[1 - axis] - size[1 - axis]) * align[1 - axis]);
			c.setBounds(new WRectangle(at[0], at[1], size[0], size[1]));
			pos += size[axis] + axisPadding;
		}
	}
	
	private static int[] size(WCoordinate c)
	{
		return new int[] {c.x, c.y};
	}
}
