package zulu.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;

import java.io.File;

import org.junit.Assume;
import org.junit.Test;

import bogus.core.BogusCore;
import bogus.main.BogusMkII;
import owg.util.opengl.EGL3;

/**
 * XBR in a real GL3 core context offscreen (run under xvfb-run where there is no display): dispose
 * called off the GL thread frees its framebuffer, textures and buffer on the GL thread's next step.
 */
public class XBRTest
{
	@Test
	public void disposeOffTheGLThreadFreesAtTheNextStep() throws Throwable
	{
		Assume.assumeTrue("No GL3 profile here", GLProfile.isAvailable(GLProfile.GL3));
		GLProfile profile = GLProfile.get(GLProfile.GL3);
		GLCapabilities caps = new GLCapabilities(profile);
		caps.setOnscreen(false);
		GLOffscreenAutoDrawable d = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, caps, null, 64, 64);
		BogusMkII.DIRECTORY = new File("").getAbsolutePath();
		XBR xbr = new XBR();
		try
		{
			d.display();
			d.invoke(true, drawable -> {
				BogusCore.egl = new EGL3(drawable.getGL().getGL3(), false, false);
				xbr.init();
				return true;
			});
			// This thread has no current GL context.
			xbr.dispose(false);
			boolean[] alive = new boolean[4];
			d.invoke(true, drawable -> {
				GL3 gl = drawable.getGL().getGL3();
				alive[0] = gl.glIsFramebuffer(xbr.fbo);
				BogusCore.egl.step();
				alive[1] = gl.glIsFramebuffer(xbr.fbo);
				alive[2] = gl.glIsTexture(xbr.renderTexture) || gl.glIsTexture(xbr.depthTexture);
				alive[3] = gl.glIsBuffer(xbr.vbo);
				BogusCore.egl.dispose();
				return true;
			});
			assertTrue("framebuffer made by init", alive[0]);
			assertFalse("framebuffer after the step", alive[1]);
			assertFalse("textures after the step", alive[2]);
			assertFalse("buffer after the step", alive[3]);
		}
		finally
		{
			BogusCore.egl = null;
			d.destroy();
		}
	}
}
