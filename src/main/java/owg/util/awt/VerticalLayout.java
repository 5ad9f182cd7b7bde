package owg.util.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the visible components of a container in one column, top to bottom, each at its
 * preferred height, separated by a vertical gap.
 */
public class VerticalLayout implements LayoutManager {
	/** Alignment: centered at preferred width. Anchor: the column is centered vertically. */
	public static final int CENTER = 0;
	/** Alignment: right-aligned at preferred width. */
	public static final int RIGHT = 1;
	/** Alignment: left-aligned at preferred width. */
	public static final int LEFT = 2;
	/** Alignment: stretched to the full width of the container. */
	public static final int BOTH = 3;
	/** Anchor: the column starts at the top. */
	public static final int TOP = 1;
	/** Anchor: the column ends at the bottom. */
	public static final int BOTTOM = 2;
	
	private final int vgap;
	private final int alignment;
	/**
	 * Anchor reuses the values of the alignment constants: TOP equals RIGHT and BOTTOM equals
	 * LEFT. Each value is read only as its own parameter.
	 */
	private final int anchor;
	
	public VerticalLayout() {
		this(5, CENTER, TOP);
	}
	
	public VerticalLayout(int vgap) {
		this(vgap, CENTER, TOP);
	}
	
	public VerticalLayout(int vgap, int alignment) {
		this(vgap, alignment, TOP);
	}
	
	/**
	 * @param vgap Pixels between components.
	 * @param alignment CENTER, RIGHT, LEFT or BOTH.
	 * @param anchor TOP, CENTER or BOTTOM.
	 */
	public VerticalLayout(int vgap, int alignment, int anchor) {
		this.vgap = vgap;
		this.alignment = alignment;
		this.anchor = anchor;
	}
	
	private Dimension layoutSize(Container parent, boolean minimum) {
		Dimension dim = new Dimension(0, 0);
		// The tree lock is held so the component list cannot change while it is measured.
		synchronized (parent.getTreeLock()) {
			int n = 0;
			for (Component c : parent.getComponents()) {
				if (c.isVisible()) {
					Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
					dim.width = Math.max(dim.width, d.width);
					dim.height += d.height;
					n++;
				}
			}
			// Gaps fall only between visible components. Three of height 20 with gap 5 need 20 * 3
			// + 5 * 2 = 70.
			if (n > 1) {
				dim.height += vgap * (n - 1);
			}
			Insets insets = parent.getInsets();
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;
		}
		return dim;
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
			Insets insets = parent.getInsets();
			int width = parent.getWidth() - insets.left - insets.right;
			int height = parent.getHeight() - insets.top - insets.bottom;
			// The column always takes its preferred height, even when the container is smaller.
			int used = preferredLayoutSize(parent).height - insets.top - insets.bottom;
			int y = insets.top;
			if (anchor == CENTER) {
				// A column taller than the container gets a negative offset here and reaches past
				// the top edge.
				y += (height - used) / 2;
			} else if (anchor == BOTTOM) {
				y += height - used;
			}
			for (Component c : parent.getComponents()) {
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = c.getPreferredSize();
				// Width is capped at the container's. BOTH then stretches it; the others keep it.
				// With a width of 100 and a preferred width of 40, CENTER puts x at 30.
				int w = Math.min(d.width, width);
				int x = insets.left;
				if (alignment == BOTH) {
					w = width;
				} else if (alignment == CENTER) {
					x += (width - w) / 2;
				} else if (alignment == RIGHT) {
					x += width - w;
				}
				c.setBounds(x, y, w, d.height);
				// Invisible components were skipped above, so they add no gap.
				y += d.height + vgap;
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
