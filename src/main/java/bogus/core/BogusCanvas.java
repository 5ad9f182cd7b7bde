/*
 * An OpenGL canvas that requests a GL3 profile with an 8-bit stencil buffer and a 24-bit depth
 * buffer, is fixed to a surface scale of 1, and whose buffers are not swapped automatically after
 * each display.
 */
package bogus.core;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLCapabilitiesImmutable;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;

public class BogusCanvas extends GLCanvas {
	private static final long serialVersionUID = -8567536374097587706L;

	public BogusCanvas() {
		super(mkCaps());
		setSurfaceScale(new float[] { 1f, 1f });
		setAutoSwapBufferMode(false);
	}

	private static GLCapabilitiesImmutable mkCaps() {
		GLCapabilities caps = new GLCapabilities(GLProfile.get(GLProfile.GL3));
		caps.setStencilBits(8);
		caps.setDepthBits(24);
		return caps;
	}
}
