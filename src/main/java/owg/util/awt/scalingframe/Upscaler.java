package owg.util.awt.scalingframe;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Draws the off-screen content of an upscaling frame onto the screen at the frame's scale.
 */
public interface Upscaler {
	/** @return Whether this upscaler can draw at the given scale. */
	public boolean accepts(double scale);
	
	/**
	 * Draws the state's back buffer onto g, scaled by the state's scale, at the content
	 * origin.
	 */
	public void render(Graphics2D g, OffScreenRenderState state);
	
	/**
	 * Handles every scale: whole-number scales keep pixels sharp, other scales are
	 * interpolated.
	 */
	public static final Upscaler DEFAULT = new Upscaler() {
		@Override
		public boolean accepts(double scale) {
			return scale > 0;
		}
		
		@Override
		public void render(Graphics2D g, OffScreenRenderState state) {
			double s = state.getScale();
			// At a whole-number scale such as 2.0, each virtual pixel becomes an exact block of
			// screen pixels, so nearest neighbour keeps edges sharp. At 1.5 the blocks would be
			// uneven, so bilinear is used.
			Object interpolation = (s == Math.rint(s)) ?
					RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR : RenderingHints.VALUE_INTERPOLATION_BILINEAR;
			// The hint and the transform are set on a copy, which is disposed afterwards, so the
			// caller's graphics keep their state.
			Graphics2D g2 = (Graphics2D)g.create();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
			g2.translate(state.getContentOriginX(), state.getContentOriginY());
			g2.scale(s, s);
			g2.drawImage(state.getBackBuffer(), 0, 0, null);
			g2.dispose();
		}
	};
}
