package zulu.test;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;

import java.io.File;
import java.util.Collections;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bogus.core.BogusCore;
import bogus.main.BogusMkII;
import bogus.main.GameProcess;
import owg.util.opengl.EGL3;

/**
 * XBR in a real GL3 core context offscreen (run under xvfb-run where there is no display), in a JVM
 * of its own, as the game has one EGL3 and its shaders are cached for it: dispose called off the GL
 * thread frees its framebuffer, textures and buffer on the GL thread's next step.
 */
public class XBRTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void disposeOffTheGLThreadFreesAtTheNextStep() throws Exception
	{
		Assume.assumeTrue("No GL3 profile here", GLProfile.isAvailable(GLProfile.GL3));
		GameProcess.run(tmp.getRoot(), 60, XBRTest.class, Collections.emptyList());
	}

	/** The test's side: exits 0 once XBR's GL objects are gone after the step, 6 otherwise. */
	public static void main(String[] args) throws Exception
	{
		GLProfile profile = GLProfile.get(GLProfile.GL3);
		GLCapabilities caps = new GLCapabilities(profile);
		caps.setOnscreen(false);
		GLOffscreenAutoDrawable d = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, caps, null, 64, 64);
		BogusMkII.DIRECTORY = new File("").getAbsolutePath();
		XBR xbr = new XBR();
		d.display();
		d.invoke(true, drawable -> {
			BogusCore.egl = new EGL3(drawable.getGL().getGL3(), false, false);
			xbr.init();
			return true;
		});
		// This thread has no current GL context.
		xbr.dispose(false);
		String[] fault = new String[1];
		d.invoke(true, drawable -> {
			GL3 gl = drawable.getGL().getGL3();
			if(!gl.glIsFramebuffer(xbr.fbo))
				fault[0] = "no framebuffer made by init";
			BogusCore.egl.step();
			if(gl.glIsFramebuffer(xbr.fbo))
				fault[0] = "framebuffer after the step";
			else if(gl.glIsTexture(xbr.renderTexture) || gl.glIsTexture(xbr.depthTexture))
				fault[0] = "textures after the step";
			else if(gl.glIsBuffer(xbr.vbo))
				fault[0] = "buffer after the step";
			return true;
		});
		d.destroy();
		System.out.println(fault[0] == null ? "freed" : fault[0]);
		System.exit(fault[0] == null ? 0 : 6);
	}
}
