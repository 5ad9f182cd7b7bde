package owg.util.awt.scalingframe;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The scaling state of an upscaling frame: its scale (screen pixels per virtual pixel), and the
 * back buffer that the frame's content is painted into at virtual size before being drawn
 * upscaled. The buffer covers the content pane; getContentOriginX/Y give where the content pane
 * lies in the frame.
 */
public class OffScreenRenderState {
	protected final JFrame frame;
	/** Screen pixels per virtual pixel. */
	public double scale;
	private final ArrayList<Upscaler> upscalers = new ArrayList<>();
	private BufferedImage backBuffer;
	private Graphics2D paintGraphics;
	private boolean offScreen = true;
	
	public OffScreenRenderState(JFrame frame, double scale) {
		this.frame = frame;
		this.scale = scale;
		// DEFAULT comes first in the list, so every upscaler added later is tried before it.
		upscalers.add(Upscaler.DEFAULT);
	}
	
	public double getScale() {
		return scale;
	}
	
	public void setScale(double scale) {
		this.scale = scale;
		Container c = frame.getContentPane();
		if (c != null) {
			// The virtual size depends on the scale, so the content is invalidated to be laid out
			// again at the new size.
			c.invalidate();
		}
	}
	
	/** Upscalers added later take precedence. */
	public void addUpscaler(Upscaler u) {
		upscalers.add(u);
	}
	
	/** @return The latest added upscaler accepting the current scale, or null. */
	public Upscaler getUpscaler() {
		for (int i = upscalers.size() - 1; i >= 0; i--) {
			if (upscalers.get(i).accepts(scale)) {
				return upscalers.get(i);
			}
		}
		return null;
	}
	
	public int getContentOriginX() {
		// The content pane sits inside the frame's insets and any menu bar, so this is usually
		// above 0.
		return SwingUtilities.convertPoint(frame.getContentPane(), 0, 0, frame).x;
	}
	
	public int getContentOriginY() {
		return SwingUtilities.convertPoint(frame.getContentPane(), 0, 0, frame).y;
	}
	
	/** The size of the content pane in virtual pixels, at least 1 by 1. */
	public int getVirtualWidth() {
		// Rounded up, so the buffer covers a last partial virtual pixel: a width of 801 at scale 2
		// gives 401.
		return Math.max(1, (int)Math.ceil(frame.getContentPane().getWidth() / scale));
	}
	
	public int getVirtualHeight() {
		return Math.max(1, (int)Math.ceil(frame.getContentPane().getHeight() / scale));
	}
	
	public BufferedImage getBackBuffer() {
		return backBuffer;
	}
	
	/** Makes a new back buffer when the virtual size of the content has changed. */
	public void rebuildBackBufferIfNecessary() {
		int w = getVirtualWidth(), h = getVirtualHeight();
		if (backBuffer == null || backBuffer.getWidth() != w || backBuffer.getHeight() != h) {
			// The old buffer's pixels are dropped, and the next paint fills the new one.
			backBuffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		}
	}
	
	/**
	 * @return A graphics drawing into the back buffer, translated so that frame coordinates of
	 * the content pane's origin fall on the buffer's origin.
	 */
	public Graphics2D createBufferGraphics() {
		rebuildBackBufferIfNecessary();
		Graphics2D g = backBuffer.createGraphics();
		// With the content pane at (8, 31) in the frame, the frame point (8, 31) lands on buffer
		// pixel (0, 0).
		g.translate(-getContentOriginX(), -getContentOriginY());
		return g;
	}
	
	/**
	 * Called when the frame paints itself: paints the whole content, at virtual size, into the
	 * back buffer.
	 */
	public void parentPainted() {
		rebuildBackBufferIfNecessary();
		if (paintGraphics != null) {
			// The graphics from the previous paint is released before a new one is made, and clean
			// releases the last one.
			paintGraphics.dispose();
		}
		paintGraphics = backBuffer.createGraphics();
		Component content = frame.getContentPane();
		content.paint(paintGraphics);
	}
	
	/**
	 * @param offScreen false while the back buffer is being drawn to the screen, true while
	 * components paint into it.
	 */
	public void setOffScreen(boolean offScreen) {
		this.offScreen = offScreen;
	}
	
	/**
	 * Draws the back buffer upscaled onto the frame graphics, after a component has painted into
	 * it outside of a full frame paint.
	 */
	public void flush(Graphics2D frameGraphics) {
		Upscaler u = getUpscaler();
		// Nothing is drawn while offScreen is false, that is, while the back buffer itself is
		// going to the screen, or before any buffer exists.
		if (u != null && backBuffer != null && offScreen) {
			u.render(frameGraphics, this);
		}
	}
	
	/** Releases what was made for the last frame paint. */
	public void clean() {
		if (paintGraphics != null) {
			paintGraphics.dispose();
			paintGraphics = null;
		}
	}
}
