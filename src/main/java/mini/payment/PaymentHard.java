/*
 * Hard variant that adds a bloom pass. Each render draws the scene into fbo, which is sized to the
 * panel, then runs the bloom shader from fbo into the 512 by 512 bloomed buffer. It then draws fbo
 * to the screen through the camera and lays bloomed over it with a multiply pass and a faint
 * additive pass. canvasResized, registered as a renderer listener, rebuilds fbo when the panel
 * size changes, and dispose unregisters the listener and frees the buffers.
 */
package mini.payment;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.RendererListener;

import fenlanix.Fenlanix;
import fenlanix.util.DimensionSupplierExtractor;
import fenlanix.util.opengl.FramebufferObjectBuilder;
import fenlanix.util.opengl.GlFormat;
import fenlanix.util.opengl.GlSizedInternalFormat;
import fenlanix.util.opengl.GlTextureMagFilter;
import fenlanix.util.opengl.GlTextureMinFilter;
import fenlanix.util.opengl.GlType;

import owg.util.DimensionSupplier;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ShaderProgram;

import world.Global;

public class PaymentHard extends Payment implements RendererListener{

	PaymentHard(){
		super(true);
	}

	private DimensionSupplier wrapped, supplier;

	@Override
	public void initImpl(){
		// Must run first, because the camera built there calls getCameraDimensionSupplier, which
		// fills the wrapped and supplier fields that render uses.
		super.initImpl();

		BogusCore.renderer.addRendererListener(this);
		canvasResized();

		bloom = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/bloom.frag"));
	}

	@Override
	protected DimensionSupplier getCameraDimensionSupplier(){
		// wrapped is the raw panel size. supplier wraps it with an 864:486 aspect, and render
		// treats supplier's size as the part of fbo the scene covers.
		return supplier = new DimensionSupplierExtractor(wrapped = super.getCameraDimensionSupplier(), 864.0/486.0);

	}

	@Override
	public void dispose(boolean isGLThread){
		BogusCore.renderer.removeRendererListener(this);
		// The buffers are freed only when this is called on the GL thread.
		if(isGLThread){
			fbo.dispose(BogusCore.egl);
			bloomed.dispose(BogusCore.egl);
			fbo = null;
		}
		super.dispose(isGLThread);
	}

	private FramebufferObject fbo;
	private final FramebufferObject bloomed = new FramebufferObjectBuilder(512, 512).addRenderTexture((t) -> {
		t.setFormat(GlFormat.RGB).setInternalFormat(GlSizedInternalFormat.RGB8).setType(GlType.UNSIGNED_BYTE).setMinFilter(GlTextureMinFilter.LINEAR).setMagFilter(GlTextureMagFilter.LINEAR);
	}).build(BogusCore.egl);

	private ShaderProgram bloom;

	@Override
	public void canvasResized(){
		final int newWidth = BogusCore.panel.getWidth();
		final int newHeight = BogusCore.panel.getHeight();
		// A zero width or height keeps the previous fbo.
		if(newWidth != 0 && newHeight != 0){
			if(fbo != null)
				fbo.dispose(BogusCore.egl);
			fbo = new FramebufferObject(BogusCore.egl, newWidth, newHeight, false, true);
		}
	}

	@Override
	public void win(){
		destroyGameEntities();
		new HardWin();
	}

	@Override
	public void music(){
		Audio.playMusic(1, 0, 1.0, "drummer fight hard intro.ogg", "drummer fight hard loop.ogg");
	}

	private static final float BLOOM_AMOUNT = 0.4f;

	@Override
	public void render(){
		BogusCore.egl.enableFramebuffer(fbo);
		super.render();

		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.projectionMatrix().push();
		BogusCore.egl.textureMatrix().push();

		BogusCore.egl.projectionMatrix().identity();
		BogusCore.egl.modelviewMatrix().identity();
		BogusCore.egl.textureMatrix().identity();

		BogusCore.egl.projectionMatrix().ortho(0, bloomed.getTextureWidth(), bloomed.getTextureHeight(), 0, -1, 1);
		BogusCore.egl.setViewport(0, 0, bloomed.getTextureWidth(), bloomed.getTextureHeight());

		BogusCore.egl.enableFramebuffer(bloomed);

		BogusCore.egl.modelviewMatrix().scalef(bloomed.getTextureWidth(), bloomed.getTextureHeight(), 1);

		// Scales texture coordinates to the share of fbo the scene covers: 960 of a 1024-wide
		// texture gives 0.9375. This scale stays in effect for the fbo draw further down.
		BogusCore.egl.textureMatrix().scalef((float) supplier.getWidth() / fbo.getTextureWidth(), (float) supplier.getHeight() / fbo.getTextureHeight(), 1);

		BogusCore.egl.useProgram(bloom);
		bloom.enableUniform1f("texAspect", 864f / 486f);
		bloom.enableUniform1f("bloomAlpha", BLOOM_AMOUNT);
		bloom.enableUniform1f("xMax", (float) supplier.getWidth() / fbo.getTextureWidth());
		bloom.enableUniform1f("yMax", (float) supplier.getHeight() / fbo.getTextureHeight());
		// Size of one texel of fbo, used as the shader's sampling step.
		bloom.enableUniform1f("xUnit", 1 / (float) fbo.getTextureWidth());
		bloom.enableUniform1f("yUnit", 1 / (float) fbo.getTextureHeight());

		BogusCore.egl.enableTexture2D(fbo.getRenderTexture(), fbo.getTextureWidth(), fbo.getTextureHeight());

		BogusCore.egl.nwSquare.render();

		BogusCore.egl.disableFramebuffer();
		BogusCore.egl.useDefaultProgram();

		// Back on the default framebuffer, the camera sets up the view using wrapped.
		camera.apply(true, wrapped);

		BogusCore.egl.modelviewMatrix().scalef(864, 486, 1);
		BogusCore.egl.enableTexture2D(fbo.getRenderTexture(), fbo.getTextureWidth(), fbo.getTextureHeight());
		Fenlanix.getFlippedNWSquare().render();

		// bloomed is sampled whole, so the texture scale is cleared before it is drawn.
		BogusCore.egl.textureMatrix().identity();
		BogusCore.egl.enableTexture2D(bloomed.getRenderTexture(), bloomed.getTextureWidth(), bloomed.getTextureHeight());
		BogusCore.egl.setColor(ColorF.WHITE);
		// A multiply pass and then a 0.2-alpha additive pass blend bloomed onto the scene, and the
		// normal blend mode is restored afterwards.
		BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
		BogusCore.egl.nwSquare.render();

		BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(0.2f));
		BogusCore.egl.setBlendMode(BlendMode.ADD);
		BogusCore.egl.nwSquare.render();

		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);

		// Pops in the reverse order of the pushes above.
		BogusCore.egl.textureMatrix().pop();
		BogusCore.egl.projectionMatrix().pop();
		BogusCore.egl.modelviewMatrix().pop();
	}
}
