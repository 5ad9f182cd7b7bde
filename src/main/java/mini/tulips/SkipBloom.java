/*
 * Keeps low-resolution RGB copies of the letterboxed scene as bloom layers and composes them over
 * the full scene on screen. One frame runs in two static phases whose order is checked by asserts
 * on shared static flags: beginDrawToFBO, then drawToFBO on each layer to refresh, then
 * finishDrawToFBO; afterwards firstScreen draws the scene texture and leaves attributes pushed,
 * and thenBloom blends every layer with its tint and pops them. The savePNG methods read a
 * framebuffer back to an image file.
 */
package mini.tulips;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import owg.util.Calc;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.ShaderProgram;

import world.Global;

public class SkipBloom {
	/**
	 * Layer size kept as floats so drawToFBO can divide by it directly when building the "skip"
	 * uniform.
	 */
	private final float[] dimension;
	private final FramebufferObject fbo;
	private final ColorF renderColor;
	public ColorF getColor() {
		return renderColor;
	}

	public SkipBloom(int size, ColorF renderColor) {
		this(size, size, renderColor);
	}
	/**
	 * Issues GL calls at once, so it must run where the GL from BogusCore.egl is usable.
	 */
	public SkipBloom(int width, int height, ColorF renderColor) {
		dimension = new float[]{width, height};
		
		int[] fboTex = new int[1];
		final GL gl = BogusCore.egl.getGL();
		gl.glGenTextures(1, fboTex, 0);
		gl.glBindTexture(GL.GL_TEXTURE_2D, fboTex[0]);
			// Linear filtering smooths the small layer when it is stretched to the letterbox, and
			// clamping keeps edge texels from wrapping onto the opposite side.
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			// Three bytes per texel to match GL_RGB with unsigned bytes; a 64 by 64 layer needs
			// 12288 bytes.
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGB8, width, height, 0, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, ByteBuffer.allocate(width * height * 3));
		gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
		
		fbo = new FramebufferObject(BogusCore.egl, fboTex, null, width, height);

		this.renderColor = renderColor;
	}
	public FramebufferObject getFBO() {
		return fbo;
	}

	/**
	 * Shared by all instances, since the draw phases are static and span every layer.
	 */
	private static boolean readyToDraw = false;
	private static boolean finishedDrawing = true;
	/**
	 * REPLACE blending makes each refresh overwrite the layer instead of blending onto its old
	 * content, and identity matrices let a unit square fill the viewport. Must be paired with
	 * finishDrawToFBO, which pops what is pushed here.
	 */
	public static void beginDrawToFBO(ShaderProgram skip) {
		assert finishedDrawing;

		BogusCore.egl.pushAttribs(-1L);
		BogusCore.egl.useProgram(skip);
			BogusCore.egl.setScissorEnabled(false);
			BogusCore.egl.setCullFaceEnabled(false);
			BogusCore.egl.setDepthTestEnabled(false);
			BogusCore.egl.setBlendMode(BlendMode.REPLACE);
			
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().identity();
			BogusCore.egl.projectionMatrix().push();
			BogusCore.egl.projectionMatrix().identity();

		readyToDraw = true;
		finishedDrawing = false;
	}
	public static void finishDrawToFBO() {
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.projectionMatrix().pop();

		BogusCore.egl.popAttribs();
		BogusCore.egl.useDefaultProgram();
		readyToDraw = false;
		finishedDrawing = true;
	}
	public static void screenAndBloom(FramebufferObject fbo, SkipBloom[] skipBloom) {
		firstScreen(fbo);
		thenBloom(skipBloom);
	}
	/**
	 * Either 0 or 1; it is 1 between firstScreen and thenBloom.
	 */
	private static int screen = 0;
	/**
	 * Texture coordinates are panel size over texture size, so only the used corner of a larger
	 * texture is sampled: a 1280 by 720 panel on a 2048 by 1024 texture gives 0.625 and 0.703125.
	 * The attributes pushed here stay pushed until thenBloom, and the viewport is left on the
	 * letterbox it returns.
	 */
	public static Rectangle firstScreen(FramebufferObject fbo) {
		assert screen == 0: "wasn't completed with thenBloom()";
		++screen;

		BogusCore.egl.pushAttribs(-1L);
			BogusCore.egl.setCullFaceEnabled(false);
			BogusCore.egl.setDepthTestEnabled(false);
			BogusCore.egl.setScissorEnabled(false);
			
			final int w = BogusCore.panel.getWidth();
			final int h = BogusCore.panel.getHeight();
			BogusCore.egl.setViewport(0, 0, w, h);

			BogusCore.egl.enableTexture2D(fbo.getRenderTexture(), fbo.getTextureWidth(), fbo.getTextureHeight());
				immediateTextured((float)w / fbo.getTextureWidth(), (float)h / fbo.getTextureHeight());
			
			Rectangle r = Calc.computeLetterbox(w, h, 16d / 9);
			BogusCore.egl.setViewport(r);
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);

		return r;
	}
	/**
	 * Each layer is drawn with texture coordinates 0 to 1 over the letterbox viewport left by
	 * firstScreen, tinted by its color, whose alpha sets how strongly NORMAL blending lays it over
	 * the scene.
	 */
	public static void thenBloom(SkipBloom[] skipBloom) {
		assert screen == 1: "wasn't begun with firstScreen()";
		screen = 0;

		for(SkipBloom s: skipBloom) {
			FramebufferObject bloomFbo = s.getFBO();
			BogusCore.egl.setColor(s.getColor());
			BogusCore.egl.enableTexture2D(bloomFbo.getRenderTexture(), bloomFbo.getTextureWidth(), bloomFbo.getTextureHeight());
				immediateTextured(1, 1);
		}

			BogusCore.egl.disableTexture();
		BogusCore.egl.popAttribs();
		// Comes after the pop, so scissoring ends up enabled whatever its state before
		// firstScreen.
		BogusCore.egl.setScissorEnabled(true);
	}
	
	/**
	 * Four strip vertices cover clip space from -1 to 1 as two triangles, with texture coordinates
	 * running from 0 up to x and y.
	 */
	private static void immediateTextured(float x, float y) {
		final ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
		im.glBegin(false, GL.GL_TRIANGLE_STRIP, 2, false, 0, 2);
			im.glTexCoord2d(0, 0);
			im.glVertex2d	(-1, -1);
			
			im.glTexCoord2d	(x, 0);
			im.glVertex2d	(1, -1);
			
			im.glTexCoord2d	(0, y);
			im.glVertex2d	(-1, 1);
			
			im.glTexCoord2d	(x, y);
			im.glVertex2d	(1, 1);
		im.glEnd();
	}

	/**
	 * Needs beginDrawToFBO first. "start" is the letterbox origin in source texture coordinates,
	 * and "skip" is how far one layer pixel steps in the source; a 1280 by 720 letterbox in a 1280
	 * by 720 source with a 64 by 64 layer gives a step of 1/64 on both axes.
	 */
	public void drawToFBO(ShaderProgram skip, int sourceTexture, int sourceWidth, int sourceHeight, int activeWidth, int activeHeight) {
		assert readyToDraw;

		BogusCore.egl.setViewport(0, 0, (int)dimension[0], (int)dimension[1]);

		Rectangle r = Calc.computeLetterbox(activeWidth, activeHeight, 16d / 9);
		
		BogusCore.egl.enableFramebuffer(fbo);
		BogusCore.egl.enableTexture2D(sourceTexture, sourceWidth, sourceHeight);
		skip.enableUniform2fv("skip", new float[]{
				(float)r.width / sourceWidth / dimension[0],
				(float)r.height / sourceHeight / dimension[1]
		}, 0);
		skip.enableUniform2fv("start", new float[]{
				(float)r.x / sourceWidth,
				(float)r.y / sourceHeight
		}, 0);
			BogusCore.egl.unitSquare.render();
		BogusCore.egl.disableTexture();
		BogusCore.egl.disableFramebuffer();
	}

	/**
	 * Frees the framebuffer only on the GL thread; returns null so a caller can clear its
	 * reference in the same assignment.
	 */
	public SkipBloom dispose(boolean isGLThread) {
		if (isGLThread) {
			fbo.dispose(BogusCore.egl);
		}
	
		return null;
	}

	public void savePNG() {
		SkipBloom.savePNG(fbo, fbo.getTextureWidth(), fbo.getTextureHeight());
	}
	public static void savePNG(FramebufferObject fbo, int width, int height) {
		// The file name is the framebuffer's toString plus ".png", resolved against the content
		// directory.
		SkipBloom.savePNG(Global.contentRelative(fbo.toString() + ".png"), fbo, width, height);
	}
	/**
	 * Reads width times height RGB bytes from the bound framebuffer, puts them into the image
	 * raster and writes a PNG; an IOException is printed, not thrown, and the attributes are still
	 * popped after it.
	 */
	public static void savePNG(File f, FramebufferObject fbo, int width, int height) {
		BogusCore.egl.pushAttribs(-1L);
			BogusCore.egl.setViewport(0, 0, width, height);
			BogusCore.egl.setScissorEnabled(false);
			BogusCore.egl.setCullFaceEnabled(false);
			BogusCore.egl.setDepthTestEnabled(false);

			BogusCore.egl.enableFramebuffer(fbo);
			ByteBuffer pixels = ByteBuffer.wrap(new byte[width * height * 3]);
			BogusCore.egl.getGL().glReadPixels(0, 0, width, height, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, pixels);
			
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
			WritableRaster raster = image.getRaster();
			raster.setDataElements(0, 0, width, height, pixels.array());
		
			try {
				ImageIO.write(image, "PNG", f);
			} catch (IOException e) { e.printStackTrace(); }
			
			BogusCore.egl.disableFramebuffer();
		BogusCore.egl.popAttribs();
	}
}
