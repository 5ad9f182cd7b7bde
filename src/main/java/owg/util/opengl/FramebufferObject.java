package owg.util.opengl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2ES3;
import com.jogamp.opengl.GLException;

import java.nio.Buffer;

/**
 * An offscreen render target: a framebuffer with color textures and optionally a depth texture.
 * Bind it with EGL.enableFramebuffer. With forcePOTS the textures are allocated at the next power
 * of two, so getTextureWidth/Height may exceed getWidth/Height.
 */
public class FramebufferObject
{
	private int framebuffer;
	private final int[] renderTextures;
	private int depthTexture;
	private final int width, height;
	private final int textureWidth, textureHeight;
	/** Whether the textures were made here, and so are freed by dispose. */
	private final boolean ownsTextures;

	/**
	 * Makes an RGBA color texture of width by height.
	 *
	 * @param nearest nearest-texel filtering when the texture is sampled, else linear
	 * @param depth also make a combined depth and stencil texture, for depth and stencil tests
	 */
	public FramebufferObject(EGL<?> egl, int width, int height, boolean nearest, boolean depth)
	{
		this.width = width;
		this.height = height;
		this.textureWidth = egl.textureSize(width);
		this.textureHeight = egl.textureSize(height);
		this.ownsTextures = true;
		GL gl = egl.gl;

		int[] prevTex = new int[1];
		// genTexture binds each new texture, so the caller's 2D binding is saved here and restored
		// below.
		gl.glGetIntegerv(GL.GL_TEXTURE_BINDING_2D, prevTex, 0);

		int filter = nearest ? GL.GL_NEAREST : GL.GL_LINEAR;
		renderTextures = new int[] {genTexture(gl, filter, GL.GL_RGBA8, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE)};
		// Combined depth and stencil is always filtered nearest, whatever nearest says.
		depthTexture = depth ? genTexture(gl, GL.GL_NEAREST, GL.GL_DEPTH24_STENCIL8, GL.GL_DEPTH_STENCIL, GL.GL_UNSIGNED_INT_24_8) : 0;

		gl.glBindTexture(GL.GL_TEXTURE_2D, prevTex[0]);
		// 0 means no depth attachment.
		attach(gl, depth ? GL2ES3.GL_DEPTH_STENCIL_ATTACHMENT : 0);
	}

	/**
	 * Renders into existing textures of width by height, which the caller keeps owning.
	 *
	 * @param depthTexture a depth texture, or null for none
	 */
	public FramebufferObject(EGL<?> egl, int[] renderTextures, Integer depthTexture, int width, int height)
	{
		this.width = width;
		this.height = height;
		this.textureWidth = width;
		this.textureHeight = height;
		this.ownsTextures = false;
		// Cloned so later changes to the caller's array do not change what getRenderTexture
		// returns.
		this.renderTextures = renderTextures.clone();
		this.depthTexture = depthTexture == null ? 0 : depthTexture;
		// A given depth texture is attached as depth only, with no stencil.
		attach(egl.gl, depthTexture == null ? 0 : GL.GL_DEPTH_ATTACHMENT);
	}

	private int genTexture(GL gl, int filter, int internalFormat, int format, int type)
	{
		int[] t = new int[1];
		gl.glGenTextures(1, t, 0);
		gl.glBindTexture(GL.GL_TEXTURE_2D, t[0]);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, filter);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
		// Storage is allocated uninitialized at the texture size, not the requested size. With
		// forcePOTS, 300 by 200 gives 512 by 256.
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, internalFormat, textureWidth, textureHeight, 0, format, type, (Buffer)null);
		return t[0];
	}

	/** Attaches the textures with the previous framebuffer binding kept. */
	private void attach(GL gl, int depthAttachment)
	{
		int[] prev = new int[1];
		gl.glGetIntegerv(GL.GL_FRAMEBUFFER_BINDING, prev, 0);
		int[] f = new int[1];
		gl.glGenFramebuffers(1, f, 0);
		framebuffer = f[0];
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, framebuffer);
		// Color texture i goes to attachment GL_COLOR_ATTACHMENT0 + i, and all of them are enabled
		// as draw buffers.
		int[] drawBuffers = new int[renderTextures.length];
		for(int i = 0; i < renderTextures.length; i++)
		{
			gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL.GL_COLOR_ATTACHMENT0 + i, GL.GL_TEXTURE_2D, renderTextures[i], 0);
			drawBuffers[i] = GL.GL_COLOR_ATTACHMENT0 + i;
		}
		if(depthAttachment != 0)
			gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, depthAttachment, GL.GL_TEXTURE_2D, depthTexture, 0);
		if(gl.isGL2ES3() && drawBuffers.length > 0)
			gl.getGL2ES3().glDrawBuffers(drawBuffers.length, drawBuffers, 0);
		int status = gl.glCheckFramebufferStatus(GL.GL_FRAMEBUFFER);
		// The previous binding is restored before the status check, so an incomplete framebuffer
		// never stays bound.
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, prev[0]);
		if(status != GL.GL_FRAMEBUFFER_COMPLETE)
			throw new GLException("Framebuffer " + this + " is incomplete: 0x" + Integer.toHexString(status));
	}

	public int getFramebufferObject()
	{
		return framebuffer;
	}

	public int getRenderTexture()
	{
		return renderTextures[0];
	}

	public int getRenderTexture(int index)
	{
		return renderTextures[index];
	}

	/** The depth texture, 0 if there is none. */
	public int getDepthTexture()
	{
		return depthTexture;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getTextureWidth()
	{
		return textureWidth;
	}

	public int getTextureHeight()
	{
		return textureHeight;
	}

	/** Frees the framebuffer, and the textures if they were made here. */
	public void dispose(EGL<?> egl)
	{
		disposeFBO(egl);
		if(ownsTextures)
		{
			egl.deleteTextures(renderTextures.length, renderTextures, 0);
			disposeDepthTexture(egl);
		}
	}

	/** Frees only the framebuffer, leaving the textures. */
	public void disposeFBO(EGL<?> egl)
	{
		if(framebuffer != 0)
			egl.gl.glDeleteFramebuffers(1, new int[] {framebuffer}, 0);
		// Reset to 0 so a second dispose deletes nothing.
		framebuffer = 0;
	}

	public void disposeDepthTexture(EGL<?> egl)
	{
		if(depthTexture != 0)
			egl.deleteTextures(1, new int[] {depthTexture}, 0);
		depthTexture = 0;
	}

	@Override
	public String toString()
	{
		return "FramebufferObject" + framebuffer + "(" + width + "x" + height + ")";
	}
}
