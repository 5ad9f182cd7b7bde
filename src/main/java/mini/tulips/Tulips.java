/*
 * Tulips minigame: init2 loads the shaders, builds the field, characters and a vibrating camera,
 * and starts looping ambience. Each frame, render draws the scene into an offscreen framebuffer
 * sized to the panel, refreshes some or all bloom layers from it, then draws it to screen and
 * blends the layers on top through a depth-mask program. step keeps the audio listener on the
 * camera. Once win creates an Ending, render draws the scene directly, and canvasResized stops
 * recreating the framebuffer.
 */
package mini.tulips;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.core.RendererListener;

import com.jogamp.opengl.GL;

import fenlanix.GoodLightingUtil;
import fenlanix.Fenlanix;

import java.awt.Dimension;
import java.awt.Rectangle;

import mini.owg.OwgMinigame;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Tulips extends OwgMinigame implements RendererListener {
	/**
	 * Range passed to Calc.rangedRandom for the starting position of the Bobuck.
	 */
	public static final float MAP_SCALE = 4096;

	/**
	 * Injected into the lighting shaders as the MAX_LIGHTS define.
	 */
	private static final int LIGHTS = 1;
	public ShaderProgram
	light,
	drummerLight,
	bobuckLight,
	heightmap,
	dither,
	tulipShader,
	tulipGenerator,
	skip,
	maptexture,
	alphaMask,
	alphaMaskPOTs;
	
	private VibratingCamera camera;
	private Bobuck bobuck;
	private Runnable onEnd;

	public Tulips() {
		// Field initializers run before this body, so noise is already loaded when set to repeat
		// on both axes.
		noise.setRepeating(BogusCore.egl, true, true);

		// Layers of 64, 256 and 512 pixels with tint alphas 0.3, 0.2 and 0.2.
		skipBloom = new SkipBloom[]{
			new SkipBloom(64, new ColorF(new float[]{1, 0.64f, 0.81f, 0.3f}))
		,	new SkipBloom(256, new ColorF(new float[]{1, 0.94f, 0.97f, 0.2f}))
		,	new SkipBloom(512, new ColorF(ColorF.WHITE, 0.2f))
			};
		// Index of the next layer in the two-per-frame rotation; a byte is enough for three
		// layers.
		bloomAt = 0;
	}

	public Tex
	noise = TextureLib.tex("noise2"),
	colorNoise = TextureLib.tex("noise3");

	private SkipBloom[] skipBloom;
	private byte bloomAt;

	/**
	 * Offscreen scene target; fboW and fboH are the panel size at the last resize, used as the
	 * active region inside it.
	 */
	FramebufferObject fbo;
	public int fboW;
	public int fboH;

	@Override
	protected void init2() {
		// Camera starts at (20, 20, 40) looking at (0, 0, 30) with Z up, 16:9 aspect, a quarter-pi
		// field of view, near plane 1 and far plane 65536.
		camera = new VibratingCamera(list,
			new V3D(20, 20, 40), new V3D(0, 0, 30), V3D.Z.clone()
		,	BogusCore.panel, 16/9f, (float)Math.PI / 4, 1, 65536
		);
		light = GoodLightingUtil.load("gouraudLighting.vert", LIGHTS, true);
		bobuckLight = Fenlanix.loadProgram(Global.fileRelative("res/shaders/gouraudLightingFuckulate.vert"),
			new String[]{
				"MAX_LIGHTS " + (LIGHTS)}
			, Global.fileRelative("res/shaders/noisyFragCoord.frag"), null
			, true);
		drummerLight = Fenlanix.loadProgram(Global.fileRelative("res/shaders/gouraudLighting.vert"), new String[]{
			"MAX_LIGHTS " + (LIGHTS)}
		,	Global.fileRelative("res/shaders/noisyFragCoord.frag"), null
		,	true);

		heightmap = Fenlanix.loadProgram(
			Global.fileRelative("res/shaders/grassGutsDisplacer.vert")
		,	Global.fileRelative("res/shaders/grassAndGuts.frag")
		);
		dither = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/dither.frag"));
		alphaMask = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/alphaMaskNoise.frag"));
		alphaMaskPOTs = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/depthTextureMask.frag"));
		tulipShader = Fenlanix.loadProgram(Global.fileRelative("res/shaders/tulip.vert"), null);
		tulipGenerator = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/tulipGen.frag"));
		skip = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/skip.frag"));
		maptexture = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/noisyFragCoord.frag"));

		// All characters share this Field; only g is registered here.
		Field f = new Field();
		bobuck = new Bobuck(new V2D(Calc.rangedRandom(MAP_SCALE),
				Calc.rangedRandom(MAP_SCALE))
			, f, camera);
		Butterfly b = new Butterfly(f);
		Drummer d = new Drummer(f, b);
		Gregg g = new Gregg(f, b, d);
		registerIndividual(g);
		
		// Captures the locals so win can hide every scene object later.
		onEnd = () -> {
			f.setVisible(false);
			bobuck.setVisible(false);
			d.setVisible(false);
			g.setVisible(false);
			b.setVisible(false);
		};

		BogusCore.egl.swapCullFace();
		// Called once here so the framebuffer exists before the first render; the listener keeps
		// it matched to the panel afterwards.
		canvasResized();
		BogusCore.renderer.addRendererListener(this);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		
		final Clip c = Audio.getClip("ambience");
		c.setLooping(true);
		c.play();
	}
	/**
	 * Hides the scene and hands the current framebuffer and its active size to the Ending.
	 */
	public void win() {
		onEnd.run();
		new Ending(fbo, fboW, fboH);
	}
	
	@Override
	public void completed() {
	}

	@Override
	public CoreParams getCoreParams() {
		return new CoreParams(30, 30, 32, new Dimension(width(), height()), true, false);
	}
	
	/**
	 * GL objects are freed only on the GL thread, but the listener is removed either way.
	 */
	@Override
	public void dispose2(boolean isGLThread) {
		if (isGLThread) {
			fbo.dispose(BogusCore.egl);
		}

		for(SkipBloom s: skipBloom) {
			s.dispose(isGLThread);
		}

		BogusCore.renderer.removeRendererListener(this);
	}
	@Override
	public void step() {
		super.step();

		// Forward is lookat minus position; the fourth argument is a zero triple.
		Audio.setCameraOrientation(
			camera.pos.toDouble()
		,	camera.lookat.clone().sub(camera.pos).toDouble()
		,	camera.up.toDouble()
		,	new double[]{0,0,0}
		);
	}
	
	@Override
	public void render() {
		// After the Ending exists the scene goes straight to the current target with no bloom.
		if (hasKey(Ending.class)) {
			super.render();
		} else {
			BogusCore.egl.setColor(ColorF.WHITE);
			// Depth test with LEQUAL and culling apply only while drawing the scene into the
			// framebuffer.
			BogusCore.egl.enableFramebuffer(fbo);
				BogusCore.egl.setCullFaceEnabled(true);
				BogusCore.egl.setDepthFunc(GL.GL_LEQUAL);
				BogusCore.egl.setDepthTestEnabled(true);
				super.render();
			BogusCore.egl.disableFramebuffer();

			// Pushed before setting identity and popped at the end, so the scene's matrices
			// survive the composition.
			BogusCore.egl.projectionMatrix().push();
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.textureMatrix().push();
				BogusCore.egl.projectionMatrix().identity();
				BogusCore.egl.modelviewMatrix().identity();
				BogusCore.egl.textureMatrix().identity();
				BogusCore.egl.setColor(ColorF.WHITE);
				BogusCore.egl.useProgram(skip);
					SkipBloom.beginDrawToFBO(skip);

					//	Either refresh every bloom layer, or refresh two layers per frame in rotation
					if (bobuck.shouldUpdateBloom()) {
						for(SkipBloom s: skipBloom) {
							s.drawToFBO(skip, fbo.getRenderTexture(), fbo.getTextureWidth(), fbo.getTextureHeight(), fboW, fboH);
						}
					} else {
						// With three layers the rotation goes 0 and 1, then 2 and 0, then 1 and 2,
						// so each layer is refreshed twice every three frames.
						for(int i = 0; i < 2; ++i) {
							skipBloom[bloomAt].drawToFBO(skip, fbo.getRenderTexture(), fbo.getTextureWidth(), fbo.getTextureHeight(), fboW, fboH);
							bloomAt = (byte)((bloomAt + 1) % skipBloom.length);
						}
					}
					SkipBloom.finishDrawToFBO();

					// finishDrawToFBO has switched back to the default program, so firstScreen
					// draws the scene with it; the layers in thenBloom then go through
					// alphaMaskPOTs with the depth texture on unit 1.
					Rectangle r = SkipBloom.firstScreen(fbo);
					BogusCore.egl.useProgram(alphaMaskPOTs);
						BogusCore.egl.enableTexture2D(1, fbo.getDepthTexture(), fbo.getTextureWidth(), fbo.getTextureHeight());
						// Maps the letterbox returned by firstScreen into depth texture
						// coordinates, as scale and top-left offset.
						alphaMaskPOTs.enableUniform2f("sampler1mult", (float)r.width / fbo.getTextureWidth(), (float)r.height / fbo.getTextureHeight());
						alphaMaskPOTs.enableUniform2f("sampler1topLeft", (float)r.x / fbo.getTextureWidth(), (float)r.y / fbo.getTextureHeight());
						// The baseline sign flips while paused.
						alphaMaskPOTs.enableUniform1f("baseline", isPaused() ? -0.35f: 0.35f);
					SkipBloom.thenBloom(skipBloom);
				
				BogusCore.egl.useDefaultProgram();
			BogusCore.egl.projectionMatrix().pop();
			BogusCore.egl.modelviewMatrix().pop();
			BogusCore.egl.textureMatrix().pop();
		}
	}

	@Override
	public void canvasResized() {
		// Skipped once the Ending exists, so the framebuffer handed to it is not freed; a
		// zero-sized panel also leaves the old framebuffer in place.
		if (!hasKey(Ending.class)) {
			final int width = BogusCore.panel.getWidth();
			final int height = BogusCore.panel.getHeight();
			
			if (width == 0 || height == 0) {
				return;
			}

			fboW = width;
			fboH = height;

			if (fbo != null) {
				fbo.dispose(BogusCore.egl);
			}
			// Replaces the old framebuffer, freed just above, at the new panel size.
			fbo = new FramebufferObject(BogusCore.egl, width, height, false, true);
		}
	}
}
