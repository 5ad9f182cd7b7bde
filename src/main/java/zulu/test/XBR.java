/*
 * Two-pass demo: each frame draws a small scene of three textured squares into a 160x120 offscreen
 * framebuffer, then stretches that image over the whole window through the xBR shader on a
 * full-screen quad. init creates the shader, the framebuffer with its color and depth-stencil
 * textures, and the quad buffer, and must run before render; dispose releases those GL objects on
 * the GL thread.
 */
package zulu.test;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.minigame.MinigameBase;
import bogus.minigame.PauseManager;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2ES3;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLException;

import java.nio.FloatBuffer;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL3;
import owg.util.opengl.ShaderLib;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TextureLib;

import world.Global;

public class XBR implements MinigameBase
{
	/**
	 * Size of the offscreen image in pixels, shared by its textures, the first-pass viewport and
	 * the shader's size uniform.
	 */
	static final int W = 160, H = 120;
	int renderTexture, depthTexture;
	int fbo;
	int vbo;

	ShaderProgram shader;

	@Override
	public void init()
	{
		try
		{
			shader = ShaderLib.get(BogusCore.egl, Global.streamRelative("res/shaders/xBR.vert"), Global.streamRelative("res/shaders/xBR.frag"));
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		EGL3 egl = BogusCore.egl;

		GL3 gl = egl.getGL();

		int[] buf = new int[2];
		gl.glGenTextures(2, buf, 0);
		renderTexture = buf[0];
		depthTexture = buf[1];

		gl.glBindTexture(GL.GL_TEXTURE_2D, depthTexture);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL2ES3.GL_DEPTH_STENCIL, W, H, 0, GL2ES3.GL_DEPTH_STENCIL, GL2ES3.GL_UNSIGNED_INT_24_8, null);

		gl.glBindTexture(GL.GL_TEXTURE_2D, renderTexture);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
		// Nearest filtering hands the shader the raw low-resolution texels.
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGB, W, H, 0, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, null);

		gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

		gl.glGenFramebuffers(1, buf, 0);
		fbo = buf[0];

		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, fbo);
		gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL.GL_COLOR_ATTACHMENT0, GL.GL_TEXTURE_2D, renderTexture, 0);
		gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL2ES3.GL_DEPTH_STENCIL_ATTACHMENT, GL.GL_TEXTURE_2D, depthTexture, 0);

		// An incomplete framebuffer makes init throw with the status code.
		int status = gl.glCheckFramebufferStatus(GL.GL_FRAMEBUFFER);
		if (status != GL.GL_FRAMEBUFFER_COMPLETE)
			throw new GLException("Framebuffer status error code: " + status);

		gl.glGenBuffers(1, buf, 0);
		vbo = buf[0];

		// Four vertices of x, y, u, v: clip-space corners -1 to 1 with texture coordinates 0 to 1,
		// ordered so a triangle strip covers the window with two triangles.
		FloatBuffer data = FloatBuffer.allocate(16);
		//////				Pos	     Tex
		data.put(-1f); data.put(-1f); data.put(0f); data.put(0f);
		data.put( 1f); data.put(-1f); data.put(1f); data.put(0f);
		data.put(-1f); data.put( 1f); data.put(0f); data.put(1f);
		data.put( 1f); data.put( 1f); data.put(1f); data.put(1f);
		// The puts leave the position at 16; rewinding lets glBufferData read from the start.
		data.rewind();
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vbo);
		gl.glBufferData(GL.GL_ARRAY_BUFFER, 4 * data.capacity(), data, GL.GL_STATIC_DRAW);
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
	}

	@Override
	public CoreParams getCoreParams()
	{
		return new CoreParams();
	}

	@Override
	public void step()
	{
	}

	@Override
	public void render()
	{
		EGL3 egl = BogusCore.egl;
		GL3 gl = egl.getGL();
		// Culling is off, so quads drawn under the y-flipped ortho are not dropped by their
		// winding.
		egl.setCullFaceEnabled(false);

		MatrixStack mp = egl.projectionMatrix();
		MatrixStack mv = egl.modelviewMatrix();

		// First pass: offscreen target, its own viewport, and pixel coordinates with y pointing
		// down.
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, fbo);
		egl.setViewport(0, 0, W, H);
		mp.identity();
		mv.identity();
		mp.ortho(0, W, H, 0, -1, 1);
		egl.clearScreen(ColorF.RED);

		egl.setBlendMode(BlendMode.NORMAL);
		egl.useDefaultProgram();
		// Squares are scaled to pixel sizes, 32x32 for the two banaan copies and 36x31 for tails;
		// push and pop keep each transform local.
		egl.enableTexture2D(TextureLib.tex("banaan"), 0);
		mv.push();
		mv.translatef(0, 8, 0);
		mv.scalef(32, 32, 1);
		egl.nwSquare.render();
		mv.pop();
		mv.push();
		mv.translatef(60, 40, 0);
		mv.scalef(32, 32, 1);
		egl.nwSquare.render();
		mv.pop();
		mv.push();
		egl.enableTexture2D(TextureLib.tex("tails"), 0);
		mv.translatef(16, 60, 0);
		mv.scalef(36, 31, 1);
		egl.nwSquare.render();
		mv.pop();
		egl.disableTexture();

		////////////////////////////////////////////////////
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, 0);
		// Second pass: window framebuffer and viewport; identity matrices since the quad is
		// already in clip space.
		egl.setViewport(0, 0, BogusCore.panel.getWidth(), BogusCore.panel.getHeight());
		mp.identity();
		mv.identity();

		egl.useProgram(shader);

		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vbo);

		// Gives the shader the source size, 160 by 120, and binds sampler0 to texture unit 0.
		int rubyTextureSizeLoc = gl.glGetUniformLocation(shader.program, "samplerSize0");
		gl.glUniform2f(rubyTextureSizeLoc, W, H);

		int samplerLoc = gl.glGetUniformLocation(shader.program, "sampler0");
		gl.glUniform1i(samplerLoc, 0);

		int vertexLoc = gl.glGetAttribLocation(shader.program, "vertex_position");
		gl.glEnableVertexAttribArray(vertexLoc);
		// Each vertex is 16 bytes, position first and the texture coordinate at byte 8.
		gl.glVertexAttribPointer(vertexLoc, 4, GL.GL_FLOAT, false, 4 * 4, 0);

		int texcoordLoc = gl.glGetAttribLocation(shader.program, "vertex_texcoord0");
		gl.glEnableVertexAttribArray(texcoordLoc);
		gl.glVertexAttribPointer(texcoordLoc, 2, GL.GL_FLOAT, false, 4 * 4, 2 * 4);

		egl.enableTexture2D(renderTexture, W, H);
		egl.setBlendMode(BlendMode.REPLACE);
		gl.glDrawArrays(GL.GL_TRIANGLE_STRIP, 0, 4);

		// Attribute arrays and the buffer are unbound so later draws don't pick up this quad's
		// attribute setup.
		gl.glDisableVertexAttribArray(vertexLoc);
		gl.glDisableVertexAttribArray(texcoordLoc);
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
	}

	@Override
	public void dispose(boolean isGLThread)
	{
		EGL3 egl = BogusCore.egl;
		// Off the GL thread, the GL objects are deleted on it at its next step.
		if(!isGLThread)
		{
			egl.invokeLater(() -> dispose(true));
			return;
		}
		GL3 gl = egl.getGL();
		// Deletes the framebuffer before the textures attached to it, then the quad buffer.
		gl.glDeleteFramebuffers(1, new int[]
		{ fbo }, 0);
		gl.glDeleteTextures(2, new int[]
		{ renderTexture, depthTexture }, 0);
		gl.glDeleteBuffers(1, new int[]
		{ vbo }, 0);
	}

	@Override
	public void completed()
	{
	}

	@Override
	public PauseManager getPauseManager()
	{
		return null;
	}
}
