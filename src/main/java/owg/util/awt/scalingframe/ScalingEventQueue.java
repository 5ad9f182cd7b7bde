package owg.util.awt.scalingframe;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Event queue that maps mouse positions in upscaling frames from screen pixels to the virtual
 * pixels their content is laid out in, so that events reach the component drawn under the
 * pointer with coordinates in that component's own space.
 */
public class ScalingEventQueue extends EventQueue {
	/**
	 * Weak keys, so registering a frame does not keep it alive once it is no longer used
	 * elsewhere.
	 */
	private final Set<UpscalingJFrame> windows = Collections.newSetFromMap(new WeakHashMap<>());
	/** Set while an already mapped event is dispatched, so hit tests do not map it again. */
	private boolean dispatchingMapped = false;
	
	public synchronized void addWindow(UpscalingJFrame w) {
		windows.add(w);
	}
	
	private synchronized UpscalingJFrame frameOf(Component c) {
		if (c instanceof UpscalingJFrame && windows.contains(c)) {
			return (UpscalingJFrame)c;
		}
		return null;
	}
	
	/**
	 * Maps a point given in the coordinates of comp from screen pixels to virtual pixels, if comp
	 * is a registered frame with a scale other than 1 and the point lies in its content.
	 */
	public void transform(Component comp, Point p) {
		// The point of an already mapped event is in virtual pixels, and dividing it by the scale
		// again would move it.
		if (dispatchingMapped) {
			return;
		}
		UpscalingJFrame f = frameOf(comp);
		if (f != null) {
			map(f, p);
		}
	}
	
	private static void map(UpscalingJFrame f, Point p) {
		double s = f.getScale();
		if (s == 1) {
			return;
		}
		int ox = f.state.getContentOriginX(), oy = f.state.getContentOriginY();
		// Points left of or above the content, such as on the title bar, stay in screen pixels. At
		// scale 2 with origin (8, 31), (108, 131) becomes (58, 81).
		if (p.x >= ox && p.y >= oy) {
			p.x = ox + (int)Math.floor((p.x - ox) / s);
			p.y = oy + (int)Math.floor((p.y - oy) / s);
		}
	}
	
	@Override
	protected void dispatchEvent(AWTEvent event) {
		// Only events from a window are mapped. Events already aimed at a child component pass
		// through unchanged.
		if (event instanceof MouseEvent && event.getSource() instanceof Window) {
			UpscalingJFrame f = frameOf((Component)event.getSource());
			if (f != null && f.getScale() != 1) {
				MouseEvent e = (MouseEvent)event;
				Point p = e.getPoint();
				map(f, p);
				MouseEvent mapped;
				if (e instanceof MouseWheelEvent) {
					MouseWheelEvent w = (MouseWheelEvent)e;
					// The new event keeps the screen coordinates unscaled and changes only the
					// point within the frame.
					mapped = new MouseWheelEvent(f, w.getID(), w.getWhen(), w.getModifiersEx() | w.getModifiers(), p.x, p.y,
							w.getXOnScreen(), w.getYOnScreen(), w.getClickCount(), w.isPopupTrigger(),
							w.getScrollType(), w.getScrollAmount(), w.getWheelRotation(), w.getPreciseWheelRotation());
				} else {
					mapped = new MouseEvent(f, e.getID(), e.getWhen(), e.getModifiersEx() | e.getModifiers(), p.x, p.y,
							e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
				}
				dispatchingMapped = true;
				try {
					super.dispatchEvent(mapped);
				} finally {
					// Reset in finally, so an exception from a listener does not leave later
					// events unmapped.
					dispatchingMapped = false;
				}
				return;
			}
		}
		super.dispatchEvent(event);
	}
}
