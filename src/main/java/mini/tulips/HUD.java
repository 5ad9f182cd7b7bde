/*
 * Shows one dialogue line at a time in a box that fades in and out. message() wraps the text at
 * width 750 and sets its duration. If a line is already showing, the new one is queued until the
 * box has faded. Each frame, render draws a backdrop, a grid of swaying tulips and shadowed,
 * wiggling text into a private 1024×256 framebuffer. It then composites that image into the game
 * framebuffer through the alphaMask shader and the pill texture, with alpha controlling the
 * reveal.
 */
package mini.tulips;

import bogus.core.BogusCore;

import static bogus.core.BogusCore.egl;

import com.jogamp.opengl.GL;

import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;
import java.nio.ByteBuffer;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.GLFont;
import owg.util.opengl.HexColorProcessor;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

/*
 * Displays dialogue text.
 */
public class HUD extends MinEntity {

    public HUD() {
	super(null);

	font.forceInitialization(BogusCore.egl);
	font.setColorProducer(processor);
	font.setOffsetProducer(wiggle);
	font.render(egl, "test", 0, 0, Compass.CENTER);

	int w = 1024;
	int h = 256;

	// Builds a zero-filled 1024×256 RGB texture with linear filtering and repeat wrapping to serve
	// as the offscreen target.
	int[] fboTex = new int[1];
	GL gl = egl.getGL();
	gl.glGenTextures(1, fboTex, 0);
	gl.glBindTexture(GL.GL_TEXTURE_2D, fboTex[0]);
	gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGB8, w, h, 0, GL.GL_RGB,
		GL.GL_UNSIGNED_BYTE, java.nio.ByteBuffer.allocate(w * h * 3));
	gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER,
		GL.GL_LINEAR);
	gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER,
		GL.GL_LINEAR);
	gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S,
		GL.GL_REPEAT);
	gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T,
		GL.GL_REPEAT);
	gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
	
	fbo = new FramebufferObject(egl, fboTex, null, w, h);

	sky = new Sprite("grassTerrain", Compass.NORTHWEST);
	tulip = new Sprite("pillTulip", Compass.SOUTH);
	pill = TextureLib.tex("pill");

	pink = new ColorF("#FEE8FF");
	dark = new ColorF("#1E333A");

	setDepth(-100000);
    }

    private float alpha = 0;
    private String text = "no";
    private boolean talking = false;

    @Override
    public void step() {
	// alpha eases toward 1 while talking and toward 0 otherwise.
	alpha = Calc.approachDiv(
		alpha,
		talking ? 1 : 0,
		8);

	// A queued line starts only after the previous one has faded to 0.1 or below, so two lines
	// never share the box.
	if (!talking && alpha <= 0.1f && nextMessage != null) {
	    nextMessage.run();
	    nextMessage = null;
	}

	super.step();
    }

    /**
     * Each glyph gets a sine and cosine offset from its line and character index plus sixtystage,
     * so the text ripples over time.
     */
    private final GLFont.OffsetProducer wiggle
	    = (line, lineNo, charPos) -> new V3F(
		    Calc.fastSin(lineNo * 1.69f - charPos * 3.345f
			    + Tulips.instance().sixtystage * Calc.PI / 30),
		    Calc.fastCos(lineNo * 3.97f - charPos * 1.123f
			    + Tulips.instance().sixtystage * Calc.PI / 30),
		    0);

    public boolean isTalking() {
	return talking;
    }

    private Alarm turnOff = null;
    private Runnable nextMessage = null;

    private void msg(String processedText, int length, Runnable event) {
	text = processedText;
	talking = true;
	// The line stays up for length steps before fading begins.
	turnOff = alarm(length, () -> talking = false);
	event.run();
    }

    public int message(String text, Runnable event) {
	String processedText = font.getConstrainedText(
		processor.processString(text), 750, processor);
	// For example, 100 processed characters give 60 + 300 = 360 steps. Callers use the returned
	// length to time their own alarms.
	int l = 60 + processedText.length() * 3;

	// Cancelling turnOff and clearing talking starts the fade at once; the new line waits in
	// nextMessage and replaces any line queued earlier.
	if (talking) {
	    if (turnOff != null) {
		turnOff.destroy();
	    }

	    talking = false;

	    nextMessage = () -> msg(processedText, l, event);

	} else {
	    msg(processedText, l, event);
	}
	return l;
    }

    private final HexColorProcessor processor
	    = new HexColorProcessor(new ColorF("#FFFDD8"));
    private TTFFontRenderer font
	    = new TTFFontRenderer(TTFFontRenderer.getFont("Dosis-Bold")
		    .deriveFont(0, 36f), 1.3f,
		    ColorF.WHITE,
		    true);

    private final FramebufferObject fbo;
    private final Sprite sky;
    private final Sprite tulip;
    private final Tex pill;

    private final ColorF pink;
    private final ColorF dark;

    @Override
    public void render() {
	MatrixStack mv = egl.modelviewMatrix();
	MatrixStack p = egl.projectionMatrix();
	MatrixStack t = egl.textureMatrix();

	// Texture, attribute, modelview and projection state are pushed here and popped at the end,
	// whatever alpha is.
	t.push();
	t.identity();
	egl.pushAttribs(-6L);
	mv.push();
	p.push();

	egl.resetAttribs(-6L);
	mv.identity();

	int fW = fbo.getTextureWidth();
	int fH = fbo.getTextureHeight();

	Rectangle r = egl.getViewport();

	// At alpha 0.01 or less, nothing is drawn.
	if (alpha > 0.01f) {

	    p.identity();
	    egl.setColor(pink);
	    // The projection uses pixel units with y growing downward across the offscreen texture.
	    p.ortho(0, fW, fH, 0, -1, 1);
	    egl.setViewport(0, 0, fW, fH);
	    egl.enableFramebuffer(fbo);

	    ShaderProgram m = Tulips.instance(Tulips.class).maptexture;
	    egl.useProgram(m);

	    m.enableUniform2fv("offset", new float[]{
		0, 0
	    }, 0);
	    m.enableUniform1f("base", 0.9f);
	    m.enableUniform1f("influence", 0.1f);
	    egl.enableTexture2D(1, Tulips.instance(Tulips.class).colorNoise, 0);

	    sky.render(0, 0, 0, 8, 2, 0);

	    int w = 24;
	    int h = 5;
	    // The grid is 25 columns by 8 rows (j from -1 to 6). Odd rows shift half a cell; Java's j
	    // % 2 gives -1 at j = -1, so that row shifts left. Sine and cosine of the indices jitter
	    // each tulip by up to 8 pixels.
	    for (int j = -1; j <= h + 1; j++) {
		for (int i = 0; i <= w; i++) {
		    float xx = Calc.fastSin(i * 69.42f - j * 132.43f) * 8;
		    float yy = Calc.fastCos(i * 21.99f + j * 26.30f) * 8;

		    tulip.render(0, xx + (i + (j % 2) * 0.5f) / w * fW,
			    yy + (float) j / h * fH,
			    0.25f,
			    0.25f,
			    Calc.fastSin(i % 2 + i * 6.9f - j * 1.2f
				    + Tulips.instance().sixtystage * Calc.PI / 30)
			    * (0.1f + (float) i / w / 10));
		}
	    }

	    mv.push();
	    mv.translatef(fW / 2f, fH / 2f, 0);
	    mv.scalef(1.25f, 1.25f, 1);
	    // The text is drawn twice: a dark copy offset by 3 pixels with no colour producer as a
	    // shadow, then the coloured copy on top.
	    font.setColorProducer(null);
	    font.setColor(dark);
	    font.render(egl, text, 3, 3, Compass.CENTER);
	    font.setColorProducer(processor);
	    font.render(egl, text, 0, 0, Compass.CENTER);
	    mv.pop();

	    egl.setViewport(r);
	    egl.disableTexture(1);
	    egl.useDefaultProgram();

	    // Output switches back to the game framebuffer, projected as 864×486.
	    egl.enableFramebuffer(Tulips.instance(Tulips.class).fbo);
	    egl.setColor(ColorF.WHITE);
	    p.identity();
	    p.ortho(0, 864, 486, 0, -1, 1);
	    egl.setBlendMode(BlendMode.NORMAL);
	    m = Tulips.instance(Tulips.class).alphaMask;

	    egl.useProgram(m);
	    egl.enableTexture2D(0, fbo.getRenderTexture(), fW, fH);
	    egl.enableTexture2D(1, pill, 0);
	    egl.enableTexture2D(2, Tulips.instance(Tulips.class).noise, 0);

	    m.enableUniform2fv("seed", new float[]{
		(float) Calc.rangedRandom(10),
		(float) Calc.rangedRandom(10)
	    }, 0);

	    m.enableUniform1f("floor", alpha);
	    // range peaks mid-fade: alpha 0.5 gives 0.05, and alpha 1 gives 0, a hard edge.
	    m.enableUniform1f("range", Math.min(1 - alpha, alpha * 0.1f));

	    mv.push();
	    // The box is centred horizontally at 432 and sized 512×128 scaled by 0.9 to 1.0 with
	    // alpha; the negative y scale flips the quad vertically.
	    mv.translated(432.0d, 406.0d, 0);
	    float s = 0.9f + alpha * 0.1f;
	    mv.scalef(512 * s, -128 * s, 1);
	    mv.translatef(-0.5f, -0.5f, 0);
	    egl.nwSquare.render();
	    mv.pop();

	    egl.disableTexture();
	    egl.disableTexture(1);
	    egl.disableTexture(2);

	    egl.useDefaultProgram();
	}

	egl.popAttribs();

	p.pop();
	mv.pop();

	t.pop();
    }
}
