package owg.util.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Assume;
import org.junit.Test;

import owg.util.ClassPathStream;
import owg.util.euclidian.V2F;

/**
 * Opens a real GL3 core context offscreen (run under xvfb-run where there is no display) and draws
 * through EGL3 and its default shaders.
 */
public class EGL3DrawTest
{
	private static final int W = 64, H = 64;

	@Test
	public void drawsThroughEGL3() throws Throwable
	{
		Assume.assumeTrue("No GL3 profile here", GLProfile.isAvailable(GLProfile.GL3));
		GLProfile profile = GLProfile.get(GLProfile.GL3);
		GLCapabilities caps = new GLCapabilities(profile);
		caps.setOnscreen(false);
		caps.setStencilBits(8);
		caps.setDepthBits(24);
		GLOffscreenAutoDrawable d = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, caps, null, W, H);
		AtomicReference<Throwable> failure = new AtomicReference<>();
		try
		{
			d.display();
			d.invoke(true, drawable -> {
				try
				{
					check(drawable.getGL().getGL3());
				}
				catch(Throwable t)
				{
					failure.set(t);
				}
				return true;
			});
		}
		finally
		{
			d.destroy();
		}
		if(failure.get() != null)
			throw failure.get();
	}

	private void check(GL3 gl) throws Exception
	{
		EGL3 egl = new EGL3(gl, false, false);
		assertSame(egl, EGL.getEGL(gl));
		egl.setViewport(0, 0, W, H);
		egl.projectionMatrix().identity();
		egl.projectionMatrix().ortho(0, W, H, 0, -1, 1);
		egl.modelviewMatrix().identity();

		// A red square over the top left quarter on black, in the default framebuffer.
		egl.clearScreen(ColorF.BLACK);
		egl.disableTexture();
		egl.setColor(ColorF.RED);
		egl.nwSquare.render(new V2F(0, 0), 32, 32, 1);
		assertFalse(egl.checkError("drawing the square"));
		// Window rows run bottom-up: y = H - 8 is near the top.
		assertArrayEquals(new int[] {255, 0, 0, 255}, pixel(gl, 8, H - 8));
		assertArrayEquals(new int[] {0, 0, 0, 255}, pixel(gl, 48, 8));

		// Half transparent white in the premultiplied default blend mode gives half grey.
		egl.setColor(ColorF.WHITE.deriveAlpha(0.5f));
		egl.unitSquare.render(new V2F(48, 48), 8);
		int[] grey = pixel(gl, 48, H - 48);
		assertEquals(128, grey[0], 2);
		assertEquals(grey[0], grey[2]);

		// Into an offscreen target, with immediate mode: a green triangle strip over all of it.
		FramebufferObject fbo = new FramebufferObject(egl, W, H, true, true);
		egl.enableFramebuffer(fbo);
		egl.clearScreen(ColorF.ZERO);
		ImmediateModeWrapper<GL3> im = egl.immediateMode();
		im.glBegin(false, GL.GL_TRIANGLE_STRIP, 2, false, 4, 0);
		im.glColor(ColorF.GREEN);
		im.glVertex2f(0, 0);
		im.glVertex2f(0, H);
		im.glVertex2f(W, 0);
		im.glVertex2f(W, H);
		im.glEnd();
		assertArrayEquals(new int[] {0, 255, 0, 255}, pixel(gl, 5, 5));
		egl.disableFramebuffer();
		// The default framebuffer is untouched.
		assertArrayEquals(new int[] {255, 0, 0, 255}, pixel(gl, 8, H - 8));
		fbo.dispose(egl);

		// Polygon mode reverts with its own attrib bit, 0x20000, not with the line state's 0x10000:
		// a square drawn in line mode leaves its inside, off the diagonal, black.
		egl.clearScreen(ColorF.BLACK);
		egl.setColor(ColorF.RED);
		egl.pushAttribs(0x20000L);
		egl.setPolygonMode(GL3.GL_LINE);
		egl.popAttribs();
		egl.nwSquare.render(new V2F(8, 8), 48, 48, 1);
		assertArrayEquals(new int[] {255, 0, 0, 255}, pixel(gl, 16, H - 40));
		egl.pushAttribs(0x10000L);
		egl.setLineSmoothing(true);
		egl.setPolygonMode(GL3.GL_LINE);
		egl.popAttribs();
		assertFalse(gl.glIsEnabled(GL3.GL_LINE_SMOOTH));
		egl.clearScreen(ColorF.BLACK);
		egl.nwSquare.render(new V2F(8, 8), 48, 48, 1);
		assertArrayEquals(new int[] {0, 0, 0, 255}, pixel(gl, 16, H - 40));
		egl.setPolygonMode(GL3.GL_FILL);

		// The default shaders are cached: asking again gives the same program.
		ShaderProgram a = ShaderLib.get(egl, new ClassPathStream(EGL3.class, "owg/util/opengl/shaders/default.vert"), new ClassPathStream(EGL3.class, "owg/util/opengl/shaders/null.frag"));
		assertSame(egl.nullProgram, a);
		// The point sprite program of zulu.test.Test compiles and links with its geometry stage.
		ShaderLib.get(egl, false, new ClassPathStream(EGL3.class, "owg/util/opengl/shaders/pointsprite.geom"), null,
				new ClassPathStream(EGL3.class, "owg/util/opengl/shaders/pointsprite.vert"), null,
				new ClassPathStream(EGL3.class, "owg/util/opengl/shaders/pointsprite.frag"), null);
		assertFalse(egl.checkError("end of test"));
		egl.dispose();
	}

	private static int[] pixel(GL3 gl, int x, int y)
	{
		ByteBuffer b = ByteBuffer.allocate(4);
		gl.glReadPixels(x, y, 1, 1, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, b);
		return new int[] {b.get(0) & 0xFF, b.get(1) & 0xFF, b.get(2) & 0xFF, b.get(3) & 0xFF};
	}
}
