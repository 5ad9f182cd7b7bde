/*
 * Wraps two graphics: every drawing, state and transform call is passed unchanged to a graphics on
 * the back buffer of an OffScreenRenderState, while the frame's real graphics is held untouched
 * until dispose. Disposing a wrapper made by the public constructor releases its buffer graphics
 * and asks the state to flush, which draws the back buffer through the current Upscaler only while
 * the state is marked off screen. It then disposes the real graphics. Wrappers from create() share
 * the state and the back buffer image but own a separate buffer graphics and no real one.
 */
package owg.util.awt.scalingframe;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * The graphics an upscaling frame hands out for painting outside of a full frame paint: all
 * drawing goes into the frame's back buffer, in virtual pixels. When the graphics obtained from
 * the frame is disposed, the back buffer is drawn upscaled onto the frame.
 */
public class Graphics2DWrapper extends Graphics2D {
	/** The frame's own graphics; null for graphics made by create(). */
	private final Graphics2D real;
	/**
	 * Owned by this wrapper and disposed with it; its transform already holds the content-origin
	 * translation from createBufferGraphics, so the content pane's origin in frame coordinates
	 * lands on buffer pixel (0,0).
	 */
	private final Graphics2D buffer;
	/**
	 * Shared with the frame and with every wrapper created from this one; used here only at
	 * dispose, to flush.
	 */
	private final OffScreenRenderState state;
	
	public Graphics2DWrapper(Graphics2D real, OffScreenRenderState state) {
		// createBufferGraphics may first replace the back buffer when the content's virtual size
		// has changed, so the wrapper draws into an image matching the virtual size at creation
		// time.
		this(real, state.createBufferGraphics(), state);
	}
	
	private Graphics2DWrapper(Graphics2D real, Graphics2D buffer, OffScreenRenderState state) {
		this.real = real;
		this.buffer = buffer;
		this.state = state;
	}
	
	@Override
	public void addRenderingHints(Map<?, ?> a0) {
		buffer.addRenderingHints(a0);
	}

	@Override
	public void clearRect(int a0, int a1, int a2, int a3) {
		buffer.clearRect(a0, a1, a2, a3);
	}

	@Override
	public void clip(Shape a0) {
		buffer.clip(a0);
	}

	@Override
	public void clipRect(int a0, int a1, int a2, int a3) {
		buffer.clipRect(a0, a1, a2, a3);
	}

	@Override
	public void copyArea(int a0, int a1, int a2, int a3, int a4, int a5) {
		// Copies pixels within the back buffer, in virtual pixels; the screen is untouched until
		// flush.
		buffer.copyArea(a0, a1, a2, a3, a4, a5);
	}

	@Override
	public Graphics create() {
		// The child copies the buffer graphics' current transform, clip and colors, but gets null
		// as real graphics, so disposing it never triggers a flush; only the root wrapper's
		// dispose shows the result.
		return new Graphics2DWrapper(null, (Graphics2D)buffer.create(), state);
	}

	@Override
	public void dispose() {
		// The buffer graphics is released before the flush, which works from the back buffer image
		// held by the state rather than from this graphics.
		buffer.dispose();
		if (real != null) {
			// Inside flush nothing is drawn when no upscaler accepts the scale, no back buffer
			// exists or the state is not off screen; the real graphics is disposed either way.
			state.flush(real);
			real.dispose();
		}
	}

	@Override
	public void draw(Shape a0) {
		buffer.draw(a0);
	}

	@Override
	public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5) {
		buffer.drawArc(a0, a1, a2, a3, a4, a5);
	}

	@Override
	public void drawGlyphVector(GlyphVector a0, float a1, float a2) {
		buffer.drawGlyphVector(a0, a1, a2);
	}

	@Override
	public void drawImage(BufferedImage a0, BufferedImageOp a1, int a2, int a3) {
		buffer.drawImage(a0, a1, a2, a3);
	}

	@Override
	public boolean drawImage(Image a0, AffineTransform a1, ImageObserver a2) {
		// Like every drawImage here, returns the buffer's answer, which is false while the image
		// is still loading; the observer is then notified as pixels arrive.
		return buffer.drawImage(a0, a1, a2);
	}

	@Override
	public boolean drawImage(Image a0, int a1, int a2, Color a3, ImageObserver a4) {
		return buffer.drawImage(a0, a1, a2, a3, a4);
	}

	@Override
	public boolean drawImage(Image a0, int a1, int a2, ImageObserver a3) {
		return buffer.drawImage(a0, a1, a2, a3);
	}

	@Override
	public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, Color a5, ImageObserver a6) {
		return buffer.drawImage(a0, a1, a2, a3, a4, a5, a6);
	}

	@Override
	public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, ImageObserver a5) {
		return buffer.drawImage(a0, a1, a2, a3, a4, a5);
	}

	@Override
	public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, Color a9, ImageObserver a10) {
		return buffer.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10);
	}

	@Override
	public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, ImageObserver a9) {
		return buffer.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9);
	}

	@Override
	public void drawLine(int a0, int a1, int a2, int a3) {
		buffer.drawLine(a0, a1, a2, a3);
	}

	@Override
	public void drawOval(int a0, int a1, int a2, int a3) {
		buffer.drawOval(a0, a1, a2, a3);
	}

	@Override
	public void drawPolygon(int[] a0, int[] a1, int a2) {
		buffer.drawPolygon(a0, a1, a2);
	}

	@Override
	public void drawPolyline(int[] a0, int[] a1, int a2) {
		buffer.drawPolyline(a0, a1, a2);
	}

	@Override
	public void drawRenderableImage(RenderableImage a0, AffineTransform a1) {
		buffer.drawRenderableImage(a0, a1);
	}

	@Override
	public void drawRenderedImage(RenderedImage a0, AffineTransform a1) {
		buffer.drawRenderedImage(a0, a1);
	}

	@Override
	public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
		buffer.drawRoundRect(a0, a1, a2, a3, a4, a5);
	}

	@Override
	public void drawString(AttributedCharacterIterator a0, float a1, float a2) {
		buffer.drawString(a0, a1, a2);
	}

	@Override
	public void drawString(AttributedCharacterIterator a0, int a1, int a2) {
		buffer.drawString(a0, a1, a2);
	}

	@Override
	public void drawString(String a0, float a1, float a2) {
		buffer.drawString(a0, a1, a2);
	}

	@Override
	public void drawString(String a0, int a1, int a2) {
		buffer.drawString(a0, a1, a2);
	}

	@Override
	public void fill(Shape a0) {
		buffer.fill(a0);
	}

	@Override
	public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5) {
		buffer.fillArc(a0, a1, a2, a3, a4, a5);
	}

	@Override
	public void fillOval(int a0, int a1, int a2, int a3) {
		buffer.fillOval(a0, a1, a2, a3);
	}

	@Override
	public void fillPolygon(int[] a0, int[] a1, int a2) {
		buffer.fillPolygon(a0, a1, a2);
	}

	@Override
	public void fillRect(int a0, int a1, int a2, int a3) {
		buffer.fillRect(a0, a1, a2, a3);
	}

	@Override
	public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
		buffer.fillRoundRect(a0, a1, a2, a3, a4, a5);
	}

	@Override
	public Color getBackground() {
		return buffer.getBackground();
	}

	@Override
	public Shape getClip() {
		return buffer.getClip();
	}

	@Override
	public Rectangle getClipBounds() {
		return buffer.getClipBounds();
	}

	@Override
	public Color getColor() {
		return buffer.getColor();
	}

	@Override
	public Composite getComposite() {
		return buffer.getComposite();
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		// Reports the back buffer image's configuration, not the screen device the frame is on.
		return buffer.getDeviceConfiguration();
	}

	@Override
	public Font getFont() {
		return buffer.getFont();
	}

	@Override
	public FontMetrics getFontMetrics(Font a0) {
		// Metrics come from the buffer graphics, so text is measured at virtual size, matching
		// where it is drawn.
		return buffer.getFontMetrics(a0);
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		return buffer.getFontRenderContext();
	}

	@Override
	public Paint getPaint() {
		return buffer.getPaint();
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key a0) {
		return buffer.getRenderingHint(a0);
	}

	@Override
	public RenderingHints getRenderingHints() {
		return buffer.getRenderingHints();
	}

	@Override
	public Stroke getStroke() {
		return buffer.getStroke();
	}

	@Override
	public AffineTransform getTransform() {
		// The returned transform includes the content-origin translation set up for the buffer.
		return buffer.getTransform();
	}

	@Override
	public boolean hit(Rectangle a0, Shape a1, boolean a2) {
		// The hit test uses the buffer's transform, clip and stroke, so the rectangle is in buffer
		// device space.
		return buffer.hit(a0, a1, a2);
	}

	@Override
	public void rotate(double a0) {
		buffer.rotate(a0);
	}

	@Override
	public void rotate(double a0, double a1, double a2) {
		buffer.rotate(a0, a1, a2);
	}

	@Override
	public void scale(double a0, double a1) {
		buffer.scale(a0, a1);
	}

	@Override
	public void setBackground(Color a0) {
		buffer.setBackground(a0);
	}

	@Override
	public void setClip(Shape a0) {
		buffer.setClip(a0);
	}

	@Override
	public void setClip(int a0, int a1, int a2, int a3) {
		buffer.setClip(a0, a1, a2, a3);
	}

	@Override
	public void setColor(Color a0) {
		buffer.setColor(a0);
	}

	@Override
	public void setComposite(Composite a0) {
		buffer.setComposite(a0);
	}

	@Override
	public void setFont(Font a0) {
		buffer.setFont(a0);
	}

	@Override
	public void setPaint(Paint a0) {
		buffer.setPaint(a0);
	}

	@Override
	public void setPaintMode() {
		buffer.setPaintMode();
	}

	@Override
	public void setRenderingHint(RenderingHints.Key a0, Object a1) {
		buffer.setRenderingHint(a0, a1);
	}

	@Override
	public void setRenderingHints(Map<?, ?> a0) {
		buffer.setRenderingHints(a0);
	}

	@Override
	public void setStroke(Stroke a0) {
		buffer.setStroke(a0);
	}

	@Override
	public void setTransform(AffineTransform a0) {
		// The given transform replaces the whole buffer transform, including the content-origin
		// translation, so a transform built without it positions drawing relative to the buffer
		// origin.
		buffer.setTransform(a0);
	}

	@Override
	public void setXORMode(Color a0) {
		// XOR mode acts on the back buffer's pixels, so it combines with what was painted into the
		// buffer, not with what the screen shows.
		buffer.setXORMode(a0);
	}

	@Override
	public void shear(double a0, double a1) {
		buffer.shear(a0, a1);
	}

	@Override
	public void transform(AffineTransform a0) {
		buffer.transform(a0);
	}

	@Override
	public void translate(double a0, double a1) {
		buffer.translate(a0, a1);
	}

	@Override
	public void translate(int a0, int a1) {
		// Integer and double translate both move the buffer graphics; a translate on a created
		// child does not affect its parent or siblings.
		buffer.translate(a0, a1);
	}

}
