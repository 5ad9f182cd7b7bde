/*
 * Runs the title screen as a minigame. initImpl sets up an offscreen framebuffer, the bloom
 * shader, the 3D camera, music and the menu entities. render draws the scene into that
 * framebuffer, then sends it through four bloom layers to the screen. canvasResized keeps the
 * framebuffer matched to the panel, and dispose releases the listener, the framebuffer and the
 * bloom layers.
 */
package title.mainmenu;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.RendererListener;

import fenlanix.Fenlanix;
import fenlanix.deprecated.HMinigame;

import mini.breakout.Camera3D;
import mini.tulips.SkipBloom;

import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ShaderProgram;

import world.Global;

public class MainMenu extends HMinigame implements RendererListener{
	@Override
	public void completed(){}

	static final V3D startPos = new V3D(-1, -10.8, 2.4);
	static final V3D startAt = new V3D(-4.85, 9.04, -1);
	Camera3D camera;
	Scene s;
	
	private ShaderProgram skip;
	private FramebufferObject fbo;
	public int fboW, fboH;
	
	@Override
	public void initImpl(){
		// Registering the listener and calling canvasResized directly ensures fbo exists before
		// the first render.
		BogusCore.renderer.addRendererListener(this);
		canvasResized();
		
		skip = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/skip.frag"));
		
		camera = new Camera3D(list,
				startPos.clone(),
				startAt.clone(),
				V3D.Z.clone(), BogusCore.panel, 16f/9f, 0.7853982f, 1, 65536);
		Audio.playMusic(-1, 0, 1, new String[]{"accident.ogg"});
		
		BogusCore.egl.swapCullFace();
		BogusCore.egl.setBlendMode(BlendMode.REPLACE);
		
		// me must be set before the entities are built, because CamControl and Overlay pass
		// HMinigame.me.list to their constructors. camera must also already exist, since
		// CamControl's constructor writes its clear colour.
		me = this;
		new Overlay(new CamControl(this));
		s = new Scene();
		new Rain();
	}
	
	@Override
	public void dispose(boolean isGLThread){
		me = null;
		BogusCore.renderer.removeRendererListener(this);
		
		// The framebuffer is released only when called on the GL thread; otherwise fbo is left
		// untouched.
		if (isGLThread){
			fbo.dispose(BogusCore.egl);
			fbo = null;
		}
		
		for (SkipBloom s : skipBloom) s.dispose(isGLThread);
		
		super.dispose(isGLThread);
	}
	
	@Override
	public int getFps(){ return 60; }
	
	@Override
	public boolean canPause(){ return false; }
	
	@Override
	public int getSps(){ return 60; }
	
	@Override
	public void canvasResized(){
		int width = BogusCore.panel.getWidth();
		int height = BogusCore.panel.getHeight();
		// A zero-sized panel is skipped, keeping the previous framebuffer and size.
		if (width == 0 || height == 0){
			return;
		}
		
		fboW = width;
		fboH = height;
		// The old framebuffer is released before a new one replaces it, so repeated resizes each
		// free their predecessor.
		if (fbo != null){
			fbo.dispose(BogusCore.egl);
		}
		fbo = new FramebufferObject(BogusCore.egl, width, height, false, true);
	}
	
	/**
	 * Four bloom layers with sizes 64 to 512 and alpha rising from .05 to .2. As a field
	 * initializer this runs at construction, before initImpl.
	 */
	private SkipBloom[] skipBloom = new SkipBloom[]{
		new SkipBloom(64, new ColorF(new float[]{1, 1, 1, .05f})),
		new SkipBloom(128, new ColorF(new float[]{1, 1, 1, .075f})),
		new SkipBloom(256, new ColorF(new float[]{1, 1, 1, .1f})),
		new SkipBloom(512, new ColorF(new float[]{1, 1, 1, .2f}))
	};
	
	@Override
	public void render(){
		// super.render draws the scene into fbo, with face culling and depth testing on, rather
		// than to the screen.
		BogusCore.egl.enableFramebuffer(fbo);
		BogusCore.egl.setCullFaceEnabled(true);
		// GL_LEQUAL
		BogusCore.egl.setDepthFunc(515);
		BogusCore.egl.setDepthTestEnabled(true);
		super.render();
		BogusCore.egl.disableFramebuffer();
		// Matrices are saved and reset to identity so the bloom passes work in untransformed
		// coordinates; they are restored in reverse order at the end.
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.projectionMatrix().push();
		BogusCore.egl.textureMatrix().push();
		BogusCore.egl.modelviewMatrix().identity();
		BogusCore.egl.projectionMatrix().identity();
		BogusCore.egl.textureMatrix().identity();
		
		BogusCore.egl.setColor(ColorF.WHITE);
		
		BogusCore.egl.useProgram(skip);
		SkipBloom.beginDrawToFBO(skip);
		// Each layer samples the scene texture and receives both the texture dimensions and the
		// drawn size fboW × fboH.
		for (SkipBloom s : skipBloom) s.drawToFBO(skip, fbo.getRenderTexture(), fbo.getTextureWidth(), fbo.getTextureHeight(), fboW, fboH);
		SkipBloom.finishDrawToFBO();
		SkipBloom.screenAndBloom(fbo, skipBloom);
		
		BogusCore.egl.textureMatrix().pop();
		BogusCore.egl.projectionMatrix().pop();
		BogusCore.egl.modelviewMatrix().pop();
	}
}
