package mini.tetris;

import bogus.core.BogusCore;

import mini.owg.OwgMinigame;

import owg.util.DimensionSupplier;
import owg.util.FixedDimensionSupplier;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.SpriteFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

/**
 * The falling block game: holds one TetrisScreen at a time (menu, tutorial or game), steps its
 * skin manager and draws the screen with the current skin. While a skin change blends, the screen
 * is drawn once more with the new skin into a framebuffer laid over the old one.
 */
public class Tetris extends OwgMinigame {
	public Camera2D cam;
	public SpriteFontRenderer beeb, tomThumb;
	public Announcer announcer;
	/** Shape block textures by shape index, shared by all skins. */
	public Tex[] defaultShapeBlocks;
	/** The skin the entities draw with during the current render pass. */
	public Skin renderSkin;

	private TetrisScreen screen;
	private FramebufferObject blendFBO;
	/** When set, the camera renders into the blend framebuffer instead of the window. */
	private DimensionSupplier fboTarget = null;

	@Override
	protected void init2() {
		// While fboTarget is set, the camera applies the framebuffer's size instead of rendering
		// to the window.
		cam = new Camera2D(list, new V2D(), new V2D(width(), height()), BogusCore.panel, true) {
			@Override
			public void render() {
				if (fboTarget != null)
					apply(false, fboTarget);
				else
					super.render();
			}
		};
		// Permanent, so destroyAll keeps the camera.
		cam.setPermanent(true);
		beeb = new SpriteFontRenderer("acornBeeb", '!', ColorF.WHITE, 1.0f, 1.5f);
		tomThumb = new SpriteFontRenderer("tomThumb", (char) 0, ColorF.WHITE, 1.0f, 1.25f);
		// Indexed like Shapes.targetShapes: line, T, square.
		defaultShapeBlocks = new Tex[] { TextureLib.tex("lineBlock"), TextureLib.tex("tBlock"), TextureLib.tex("squareBlock") };
		announcer = new Announcer();
		setScreen(new TetrisMenu(this));
	}

	/**
	 * Makes s the active screen: the previous screen's skins are released and s's skin manager
	 * starts.
	 */
	public void setScreen(TetrisScreen s) {
		// On the first call there is no screen to release.
		if (screen != null)
			screen.getSkinManager().destroy();
		screen = s;
		s.getSkinManager().start(s);
	}

	public TetrisScreen getScreen() {
		return screen;
	}

	/**
	 * Destroys every entity that is not permanent, and the screen s itself, and drops pending
	 * announcements. Screens call this before building the next screen.
	 */
	public void destroyAll(TetrisScreen s) {
		announcer.clear();
		// Iterates over an array taken beforehand, while entities are being destroyed.
		for (EntityBase e : list.toArray())
			if (!e.isPermanent())
				e.destroy();
		// The screen is destroyed even when it is permanent; the check keeps it from being
		// destroyed twice.
		if (s instanceof EntityBase && !((EntityBase) s).isDestroyed())
			((EntityBase) s).destroy();
	}

	public Skin getCurrentSkin() {
		return screen.getSkinManager().currSkin();
	}

	public Skin getPreviousSkin() {
		return screen.getSkinManager().prevSkin();
	}

	@Override
	public void step() {
		super.step();
		// A stopped screen (selection delay, game over) holds its skin and music where they are.
		if (!isPaused() && !screen.isStopped())
			screen.getSkinManager().step(screen);
	}

	@Override
	public void render() {
		SkinManager sm = screen.getSkinManager();
		Skin curr = sm.currSkin(), prev = sm.prevSkin();
		float blend = sm.getBlend();
		// With no previous skin, or a finished blend, there is a single pass.
		if (prev == null || blend >= 1) {
			renderWith(curr);
			return;
		}
		final int w = width(), h = height();
		// Made at the first blend, at the size of that moment, and kept from then on.
		if (blendFBO == null)
			blendFBO = new FramebufferObject(BogusCore.egl, w, h, true, false);
		// Old skin to the window, new skin into the framebuffer.
		renderWith(prev);
		BogusCore.egl.enableFramebuffer(blendFBO);
		fboTarget = new FixedDimensionSupplier(w, h);
		// The finally block puts rendering back on the window even if the pass throws.
		try {
			renderWith(curr);
		} finally {
			fboTarget = null;
			BogusCore.egl.disableFramebuffer();
		}
		// Back in the window: the camera sets the letterboxed view again, then the new skin's
		// picture goes over the old one with alpha blend.
		cam.render();
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		// The blend becomes the alpha: at 0.25 the new skin covers a quarter of the old one.
		BogusCore.egl.setColor(1, 1, 1, blend);
		BogusCore.egl.enableTexture2D(blendFBO.getRenderTexture(), blendFBO.getTextureWidth(), blendFBO.getTextureHeight());
		BogusCore.egl.textureMatrix().push();
		// The framebuffer holds the picture bottom-up, while y grows downward on screen.
		float sx = (float) w / blendFBO.getTextureWidth(), sy = (float) h / blendFBO.getTextureHeight();
		// Translating by sy and then scaling by -sy maps the top of the quad to sy and its bottom
		// to 0.
		BogusCore.egl.textureMatrix().translatef(0, sy, 0);
		BogusCore.egl.textureMatrix().scalef(sx, -sy, 1);
		BogusCore.egl.nwSquare.render(new V2D(), w, h, 1);
		BogusCore.egl.textureMatrix().pop();
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
		BogusCore.egl.setColor(ColorF.WHITE);
	}

	private void renderWith(Skin s) {
		// Set before rendering, because the entities read it to draw with this skin.
		renderSkin = s;
		cam.clearColor = s.clearColor;
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
		super.render();
	}

	@Override
	public boolean canPause() {
		return screen != null && screen.canPause();
	}

	@Override
	public void completed() {
	}

	@Override
	protected void dispose2(boolean isGLThread) {
		if (screen != null) {
			screen.getSkinManager().destroy();
			screen.dispose();
		}
		screen = null;
		// The framebuffer is freed only on the GL thread; otherwise the reference is just dropped.
		if (blendFBO != null && isGLThread)
			blendFBO.dispose(BogusCore.egl);
		blendFBO = null;
	}
}
