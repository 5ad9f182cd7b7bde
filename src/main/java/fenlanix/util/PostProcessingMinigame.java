/*
 * Base minigame that renders into an offscreen framebuffer sized to the letterboxed canvas. init2
 * builds the buffer and registers for renderer events, canvasResized rebuilds it on each resize,
 * and dispose2 unregisters and frees it. Subclasses hook in through init3 and dispose3, which run
 * after the base work.
 */
package fenlanix.util;

import bogus.core.BogusCore;
import bogus.core.RendererListener;

import java.awt.Rectangle;

import mini.owg.OwgMinigame;

import owg.util.Calc;
import owg.util.DimensionSupplier;
import owg.util.opengl.FramebufferObject;

public abstract class PostProcessingMinigame extends OwgMinigame implements RendererListener {
	
	protected final void dispose2(boolean isEGL) {
		BogusCore.renderer.removeRendererListener(this);
		if (isEGL)
			screenFBO.dispose(BogusCore.egl);
		dispose3(isEGL);
	}

	protected abstract void dispose3(boolean isEGL);

	protected final void init2() {
		canvasResized();
		BogusCore.renderer.addRendererListener(this);
		init3();
	}

	protected abstract void init3();
	
	public FramebufferObject screenFBO;

	public final float[] screenFBOscale = new float[2];

	@Override
	public void canvasResized() {
		int canvasWidth = BogusCore.panel.getWidth();
		int canvasHeight = BogusCore.panel.getHeight();

		// A zero-sized canvas returns early, leaving any existing buffer, stored sizes and scale
		// unchanged.
		if (canvasWidth == 0 || canvasHeight == 0) {
			return;
		}

		Rectangle rectangle = Calc.computeLetterbox(canvasWidth, canvasHeight, ((float) width()) / height());
		if (screenFBO != null)
			screenFBO.dispose(BogusCore.egl);
		screenFBO = new FramebufferObject(BogusCore.egl, rectangle.width, rectangle.height, false, true);

		screenFBOwidth = rectangle.width;
		screenFBOheight = rectangle.height;

		// The scale is the fraction of the texture used on each axis; an 800 pixel wide letterbox
		// in a 1024 wide texture gives 0.78125.
		screenFBOscale[0] = rectangle.width / ((float) screenFBO.getTextureWidth());
		screenFBOscale[1] = rectangle.height / ((float) screenFBO.getTextureHeight());
	}

	private int screenFBOwidth, screenFBOheight;

	public DimensionSupplier screenFBOsupplier = new DimensionSupplier() {
		public int getWidth() {
			return screenFBOwidth;
		}

		public int getHeight() {
			return screenFBOheight;
		}
	};
}
