/*
 * Renders the minigame's world into a 64×64 offscreen framebuffer, then composes the panel. The
 * panel is filled with a grey-blue mix, the gametard texture is drawn centred, and the framebuffer
 * image is drawn into a centred square viewport through a shader that also samples the screen
 * texture. step sizes that square each frame from the panel's shorter side: all of it while
 * editing, 67% otherwise. The framebuffer is not cleared between frames; a quarter-alpha square in
 * SHADOW blend is drawn over it instead. init2 creates the grid that Ground tiles register in,
 * plus the camera, editor, framebuffer and assets.
 */
package mini.dotm;

import bogus.core.BogusCore;
import bogus.core.CoreParams;

import fenlanix.Fenlanix;

import java.io.File;
import java.util.Collections;

import mini.owg.Grid;
import mini.owg.OwgMinigame;

import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

import world.Global;

public class DotMatrix extends OwgMinigame implements Editor2D.EditorListener
{
	private static final int W = 64;
	private static final int H = 64;
	/**
	 * Null, so of the two flags derived from it for Editor2D, the first is false and the second
	 * true.
	 */
	private static final File FIRST_LEVEL = null;
	
	public Camera2D camera; // Holds the camera which establishes our 2d worldview
	public Editor2D editor;  // Helper which allows us to place items within
	public FramebufferObject fbo; // Holds the FBO we will render to
	
	/**
	 * Ground tiles add and remove themselves here and query it for free cells.
	 */
	public Grid<Ground> grid;
	
	public Tex gametard;
	public Tex screen;
	V2D screenPos = new V2D();
	float screenSize;
	V2F tardScale = new V2F();
	
	@Override
	protected void init2()
	{
		// Created before the editor, since every Ground constructor adds itself to this grid.
		grid = new Grid<Ground>(1600, 400, 8, 8);
		// Create a camera
		camera = new Camera2D(list, V2D.ZERO.clone(),
				new V2D(W, H), BogusCore.panel, false);
		camera.clearColor = null;

		// Create an editor to edit said camera
		editor = new Editor2D(list, BogusCore.getCanvas(), Global.contentRelative("levels"),
				FIRST_LEVEL, FIRST_LEVEL != null, Collections.singleton(this),
				Editor2D.STEP_NOT_PLACEABLE2D, null, null, camera, (FIRST_LEVEL == null), "mini.dotm");

		// Create an FBO that is of identical resolution to our viewport
		fbo = new FramebufferObject(BogusCore.egl, W, H, true, false);

		// Load assets
		gametard = TextureLib.tex("gametard");
		tardScale = new V2F(1.5f, 0.7529297f);
		screen = TextureLib.tex("screen");
		screenProgram = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/texAdd.frag"));
	}

	@Override
	public CoreParams getCoreParams()
	{
		return new CoreParams(20);
	}

	@Override
	public void completed()
	{
	}

	@Override
	protected void dispose2(boolean isGLThread)
	{
		if (isGLThread)
			fbo.dispose(BogusCore.egl);
	}
	
	@Override
	public void stateChanged(Editor2D editor, Editor2D.Flag flag)
	{
	}
	
	@Override
	public void step()
	{
		// Example: a 1280×720 panel outside edit mode gives screenSize = 720·0.67 = 482.4 and
		// screenPos = (398.8, 118.8).
		float M = editor.isEditingEnabled() ? 1.0f : 0.67f;
		if (BogusCore.panel.getWidth() > BogusCore.panel.getHeight())
			screenSize = BogusCore.panel.getHeight() * M;
		else
			screenSize = BogusCore.panel.getWidth() * M;
		screenPos.p[0] = (BogusCore.panel.getWidth() - screenSize) / 2;
		screenPos.p[1] = (BogusCore.panel.getHeight() - screenSize) / 2;
		super.step();
	}
	
	@Override
	public void render()
	{
		// Scissor is turned off so the clear covers the whole panel, not a previous viewport
		// region.
		BogusCore.egl.setScissorEnabled(false);
		BogusCore.egl.clearScreen(ColorF.BOGUSBLUE.deriveMix(ColorF.GRAY, 0.6f));
		
		// Drawing targets the framebuffer at its full 64×64 size.
		BogusCore.egl.setViewport(0, 0, 64, 64);
		BogusCore.egl.enableFramebuffer(fbo);
		BogusCore.egl.setBlendMode(BlendMode.SHADOW);
		BogusCore.egl.disableTexture();
		BogusCore.egl.setColor(new ColorF(1, 1, 1, 0.25f));
		BogusCore.egl.projectionMatrix().identity();
		BogusCore.egl.modelviewMatrix().identity();
		BogusCore.egl.unitSquare.render();
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
		// The camera's world is drawn on top of the faded previous frame.
		super.render();
		BogusCore.egl.disableFramebuffer();
		
		BogusCore.egl.setViewport(0, 0, BogusCore.panel.getWidth(), BogusCore.panel.getHeight());
		BogusCore.egl.projectionMatrix().identity();
		// Pixel coordinates across the panel, with the origin at the bottom left.
		BogusCore.egl.projectionMatrix().ortho(0, BogusCore.panel.getWidth(), 0, BogusCore.panel.getHeight(), -1, 1);
		BogusCore.egl.modelviewMatrix().identity();
		BogusCore.egl.setColor(ColorF.WHITE);
		BogusCore.egl.enableTexture2D(gametard, 0);
		// Centred on the panel, 1.5·screenSize wide; the negative height flips it vertically.
		BogusCore.egl.unitSquare.render(new V2D(BogusCore.panel.getWidth() / 2, BogusCore.panel.getHeight() / 2),
				screenSize * tardScale.x(),
				-screenSize * tardScale.y(),
				1);
		
		// Limits drawing to the square, so the quad from -1 to 1 under identity projection fills
		// exactly that square.
		BogusCore.egl.setViewport((int) screenPos.p[0], (int) screenPos.p[1], (int) screenSize,
				(int) screenSize);
		BogusCore.egl.projectionMatrix().identity();
		BogusCore.egl.useProgram(screenProgram);
		BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
		BogusCore.egl.setColor(ColorF.LTGRAY);
		// Unit 0 holds the framebuffer image, unit 1 the screen texture, both read by
		// screenProgram.
		BogusCore.egl.enableTexture2D(fbo.getRenderTexture(), fbo.getTextureWidth(),
				fbo.getTextureHeight());
		BogusCore.egl.enableTexture2D(1, screen, 0);
		// The framebuffer texture can be larger than 64×64, so these fractions select only the
		// drawn region; a 128-wide texture gives tx = 0.5.
		float tx = (float) W / fbo.getTextureWidth();
		float ty = (float) H / fbo.getTextureHeight();
		// The quad is rebuilt and disposed every frame. Its second texture coordinate set runs
		// from 0 to W and 0 to H, in pixels of the 64×64 image.
		HPRF m = BogusCore.egl.genModel("screen", false, false, 5, 2, false, 0, 2, 2);
		m.addVertex(new VertexF(new float[]
		{
			-1, -1
		}, null, null, new float[]
		{
			0, 0
		}, new float[]
		{
			0, 0
		}));
		m.addVertex(new VertexF(new float[]
		{
			1, -1
		}, null, null, new float[]
		{
			tx, 0
		}, new float[]
		{
			W, 0
		}));
		m.addVertex(new VertexF(new float[]
		{
			-1, 1
		}, null, null, new float[]
		{
			0, ty
		}, new float[]
		{
			0, H
		}));
		m.addVertex(new VertexF(new float[]
		{
			1, 1
		}, null, null, new float[]
		{
			tx, ty
		}, new float[]
		{
			W, H
		}));
		m.quad(false);
		m.end(BogusCore.egl);
		m.render();
		m.dispose(BogusCore.egl);
		// Texture unit 1, shader and blend mode are reset for later rendering.
		BogusCore.egl.disableTexture(1);
		BogusCore.egl.useDefaultProgram();
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	}
	
	/**
	 * Loaded in init2 from texAdd.frag and used only for the screen quad.
	 */
	private ShaderProgram screenProgram;
}
