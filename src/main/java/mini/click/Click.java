/*
 * Sets up and renders the click minigame: a fixed 3D camera over an 864 by 486 play area framed by
 * blocks, with Bogus, a cursor and scenery as entities. Rendering is a bloom pipeline. The scene
 * is drawn with a lighting shader into a full-size framebuffer, then downsampled through a bloom
 * shader into a half-size one; the full image is then copied to the letterboxed screen and the
 * half image added on top. canvasResized has to run before render, because it sizes the letterbox
 * and both framebuffers. me is set on init and cleared on dispose, so entities can reach the
 * shared models and cursor.
 */
package mini.click;

import static bogus.core.BogusCore.egl;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.RendererListener;

import fenlanix.Fenlanix;
import fenlanix.deprecated.HMinigame;
import fenlanix.util.FenlanixCamera3D;

import java.awt.Dimension;
import java.awt.Rectangle;

import owg.util.Calc;
import owg.util.DimensionSupplier;
import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;

import world.Global;

public class Click extends HMinigame implements RendererListener
{
	public static final int BLOCK = 1, BOGUS = 2;
	
	public static Click me;
	
	private FramebufferObject fbo, half;
	/**
	 * A fixed 16:9 ratio that the letterbox keeps inside the panel.
	 */
	private final float aspectRatio = 864f / 486f;
	private Rectangle letterbox;
	private Dimension halfSize;
	/**
	 * Lets the camera size itself to the current letterbox rather than to the whole panel.
	 */
	private final DimensionSupplier letterboxDim = new DimensionSupplier()
	{
		@Override public int getWidth() { return letterbox.width; }
		@Override public int getHeight() { return letterbox.height; }
	};
	
	private ShaderProgram bloomContrib, light;
	public FenlanixCamera3D camera;
	
	public ObjModel block = ObjModel.get(egl, Global.contentRelative("block.obj"), null, null);
	public ObjModel bagel = ObjModel.get(egl, Global.contentRelative("bagel.obj"), null, null);
	public ObjModel spoon = ObjModel.get(egl, Global.contentRelative("spoon.obj"), null, null);
	
	public Cursor cursor;
	
	private float bloomAmount = 0.2f;
	
	@Override public void completed() { }
	
	/**
	 * Compounding growth: starting from 0.2, one call gives 0.205 * 1.001 = 0.205205.
	 */
	public void increaseBloom() { bloomAmount = (bloomAmount + 0.005f) * 1.001f; }
	
	@Override
	public void initImpl()
	{
		me = this;
		
		BogusCore.renderer.addRendererListener(this);
		// Looks straight down -Z at the play area's centre with -Y as up, matching screen
		// coordinates where Y grows downward.
		camera = new FenlanixCamera3D(new V3D(432, 243, 610), new V3D(432, 243, 0), V3D.NEG_Y.clone(), (float) Math.PI * 0.25f, 1f, 65536f);
		Audio.playMusic(0, 0, 1, "MOG.ogg");
		canvasResized();
		
		bloomContrib = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/bloomContrib.frag"));
		light = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/badLighting.frag"));
		
		cursor = new Cursor();
		// Frame of blocks: 27 along the top and bottom from x 16 to 848, and 13 down each side
		// from y 51 to 435.
		for (int i = 0; i < 27; i ++) { new Block(16 + i * 32, 16); new Block(16 + i * 32, 470); }
		for (int i = 0; i < 13; i ++) { new Block(16, 51 + i * 32); new Block(848, 51 + i * 32); }
		new Bogus();
		new Outdoors();
		
		egl.swapCullFace();
	}
	
	@Override public int getFps() { return 60; }
	@Override public int getSps() { return 60; }
	
	@Override
	public void dispose(boolean gl)
	{
		// Framebuffers are released only when gl is true.
		me = null;
		
		BogusCore.renderer.removeRendererListener(this);
		if (gl)
		{
			fbo.dispose(egl);
			fbo = null;
			
			half.dispose(egl);
			half = null;
		}
		super.dispose(gl);
	}
	
	@Override
	public void canvasResized()
	{
		letterbox = Calc.computeLetterbox(BogusCore.panel.getWidth(), BogusCore.panel.getHeight(), aspectRatio);
		
		halfSize = new Dimension(letterbox.width / 2, letterbox.height / 2);
		
		// An empty letterbox skips allocation; render makes the same check and draws nothing.
		if (letterbox.isEmpty()) return;
		
		// Each old framebuffer is released before its replacement so that resizing does not keep
		// the old one.
		if (fbo != null) fbo.dispose(egl);
		fbo = new FramebufferObject(egl, letterbox.width, letterbox.height, false, true);
		
		if (half != null) half.dispose(egl);
		half = new FramebufferObject(egl, halfSize.width, halfSize.height, false, false);
	}
	
	@Override
	public void renderPrepare() { }
	
	@Override
	public void render()
	{
		if (letterbox.isEmpty()) return;
		
		egl.enableFramebuffer(fbo);
		egl.setViewport(0, 0, letterbox.width, letterbox.height);
		egl.clearScreen(ColorF.BLACK);
		egl.setCullFaceEnabled(true);
		egl.setDepthFunc(515); // GL_LEQUAL
		egl.setDepthTestEnabled(true);
		egl.useProgram(light);
		light.enableUniform3fv("sun", new float[] { 1, 0, 1 }, 0);
		light.enableUniform1f("shiny", 0.02f);
		light.enableUniform1f("brightness", 0.5f);
		camera.apply(letterboxDim, aspectRatio, aspectRatio);
		super.render();
		egl.setCullFaceEnabled(false);
		egl.setDepthTestEnabled(false);
		egl.setScissorEnabled(false);
		egl.setColor(ColorF.WHITE);
		egl.setBlendMode(BlendMode.REPLACE);
		egl.projectionMatrix().identity();
		egl.modelviewMatrix().identity();
		egl.enableFramebuffer(half);
		// tx and ty are the used fraction of the framebuffer texture; 864 of a 1024-wide texture
		// gives 0.84375, so the unit square samples only the rendered region.
		float tx = (float) letterbox.width / (float) fbo.getTextureWidth(), ty = (letterbox.height - 0.5f) / (float) fbo.getTextureHeight();
		egl.setViewport(0, 0, halfSize.width, halfSize.height);
		egl.useProgram(bloomContrib);
		bloomContrib.enableUniform1f("texAspect", aspectRatio);
		bloomContrib.enableUniform1f("bloomAlpha", bloomAmount);
		// Sampling limit set half a texel inside the used region.
		bloomContrib.enableUniform2f("maximum", tx - 0.5f / fbo.getTextureWidth(), ty - 0.5f / fbo.getTextureHeight());
		egl.textureMatrix().identity();
		egl.textureMatrix().scalef(tx, ty, 1f);
		egl.enableTexture2D(fbo.getRenderTexture(), fbo.getTextureWidth(), fbo.getTextureHeight());
		egl.unitSquare.render();
		egl.disableFramebuffer();
		egl.clearScreen(ColorF.BLACK);
		egl.setViewport(letterbox.x, letterbox.y, letterbox.width, letterbox.height);
		egl.useDefaultProgram();
		// The full-size texture is still bound with REPLACE, so this draws the sharp scene into
		// the letterbox before the bloom is added.
		egl.unitSquare.render();
		egl.setBlendMode(BlendMode.ADD);
		
		// The texture matrix is reset so the half-size image gets its own scale before it is
		// added.
		egl.textureMatrix().identity();
		float htx = (halfSize.width - 0.5f) / (float) half.getTextureWidth(), hty = (halfSize.height - 0.5f) / (float) half.getTextureHeight();
		egl.textureMatrix().scalef(htx, hty, 1f);
		egl.enableTexture2D(half.getRenderTexture(), half.getTextureWidth(), half.getTextureHeight());
		egl.unitSquare.render();
		egl.textureMatrix().identity();
		// The texture matrix and blend mode are put back for any later drawing.
		egl.setBlendMode(BlendMode.NORMAL_PRE);
	}
}
