package owg.util.awt.scalingframe;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout of an upscaling frame's content pane: every child fills the content area measured in
 * virtual pixels, i.e. the real size divided by the scale. The sizes reported to the frame are
 * the children's sizes times the scale.
 */
public class ScalingLayoutManager implements LayoutManager {
	private final OffScreenRenderState state;
	
	public ScalingLayoutManager(OffScreenRenderState state) {
		this.state = state;
	}
	
	/**
	 * Size needed to show the largest visible child at the current scale, rounded up so the scaled
	 * content is never cut off. For example, a 101-pixel child at scale 1.5 needs ceil(151.5) =
	 * 152 pixels plus the insets.
	 */
	private Dimension layoutSize(Container parent, boolean minimum) {
		int w = 0, h = 0;
		synchronized (parent.getTreeLock()) {
			for (Component c : parent.getComponents()) {
				if (c.isVisible()) {
					Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
					w = Math.max(w, d.width);
					h = Math.max(h, d.height);
				}
			}
			Insets in = parent.getInsets();
			return new Dimension(
					(int)Math.ceil(w * state.getScale()) + in.left + in.right,
					(int)Math.ceil(h * state.getScale()) + in.top + in.bottom);
		}
	}
	
	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}
	
	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}
	
	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			double s = state.getScale();
			// Real size turned into virtual pixels, truncated: 300 real pixels at scale 2.5 give
			// 120. Every child gets these bounds, hidden ones too, and the origin is the inset in
			// virtual pixels.
			int w = (int)((parent.getWidth() - in.left - in.right) / s);
			int h = (int)((parent.getHeight() - in.top - in.bottom) / s);
			for (Component c : parent.getComponents()) {
				c.setBounds((int)(in.left / s), (int)(in.top / s), w, h);
			}
		}
	}
	
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}
	
	@Override
	public void removeLayoutComponent(Component comp) {
	}
}
