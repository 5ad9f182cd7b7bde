package owg.util.opengl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2ES3;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.glu.GLU;

import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.HPRS;

/**
 * The engine's view of one GL context: matrix stacks, the recorded render state and the shared
 * primitive models. The state setters are implemented per GL profile (see EGL3); this class holds
 * what does not depend on the profile.
 */
public abstract class EGL<G extends GL>
{
	/**
	 * Read and written only while synchronized on EGL.class.
	 */
	private static final Map<GLContext, EGL<?>> eglByContext = new WeakHashMap<>();

	/** The EGL that was created on or last pointed at the context of gl, or null if none was. */
	public static synchronized EGL<?> getEGL(GL gl)
	{
		if(gl == null)
			return null;
		// Returns the EGL whose setGL last ran with a GL of this context.
		return eglByContext.get(gl.getContext());
	}

	public G gl;
	public final GLU glu;
	public final boolean forcePOTS;
	/** Largest anisotropic filtering degree the context supports, 0 if it has none. */
	public final float maxAnisotropy;
	/**
	 * While true, color, texture, program and feature changes are ignored, so whatever is drawn
	 * keeps the state that was set before.
	 */
	public boolean shadeless = false;

	/** The square from (0, 0) to (1, 1) with matching texture coordinates. */
	public final HPRF nwSquare;
	/** The square from (-1, -1) to (1, 1), texture coordinates 0..1. */
	public final HPRF unitSquare;
	/** The cube from (-1, -1, -1) to (1, 1, 1). */
	public final HPRF unitCube;

	private final ConcurrentLinkedQueue<Runnable> invokeLaterQueue = new ConcurrentLinkedQueue<>();
	private final HashMap<GLContext, Integer> vertexArrays = new HashMap<>();
	private GLContext boundVertexArrayContext = null;

	public EGL(G gl, boolean forcePOTS, boolean vSync)
	{
		// Registers this EGL for the context before anything else. The shared primitives are made
		// last because they are built through this EGL and need gl set.
		setGL(gl);
		this.forcePOTS = forcePOTS;
		this.glu = GLU.createGLU(gl);
		// An interval of 1 waits for vertical sync on each swap, and 0 does not.
		gl.setSwapInterval(vSync ? 1 : 0);

		float aniso = 0;
		if(gl.isExtensionAvailable("GL_EXT_texture_filter_anisotropic"))
		{
			float[] f = new float[1];
			gl.glGetFloatv(GL.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, f, 0);
			aniso = f[0];
		}
		maxAnisotropy = aniso;

		nwSquare = PrimitiveFactory.genSquare(this, 0, 0, 1, 1, 1, 1);
		unitSquare = PrimitiveFactory.genSquare(this, -1, -1, 1, 1, 1, 1);
		unitCube = PrimitiveFactory.genCube(this, false, -1, -1, -1, 1, 1, 1, 1, true, true, null, null, false, "Unit cube");
	}

	@Deprecated public G getGL()
	{
		return gl;
	}

	/** Points this EGL at another GL object, e.g. the same context wrapped for debugging, or another context it draws on. */
	public void setGL(G gl)
	{
		this.gl = gl;
		synchronized(EGL.class)
		{
			eglByContext.put(gl.getContext(), this);
		}
	}

	public GLU getGLU()
	{
		return glu;
	}

	/** Runs r on the GL thread at the next step. */
	public void invokeLater(Runnable r)
	{
		invokeLaterQueue.add(r);
	}

	/** Called once per frame on the GL thread. */
	public final void step()
	{
		Runnable r;
		// Polls until the queue is empty, so tasks added while running also run in this step. A
		// task that always re-adds itself never lets step return.
		while((r = invokeLaterQueue.poll()) != null)
			r.run();
		stepImpl();
	}

	protected abstract void stepImpl();

	/** Releases the shared models and runs pending GL work. */
	public void dispose()
	{
		nwSquare.dispose(this);
		unitSquare.dispose(this);
		unitCube.dispose(this);
		Runnable r;
		// Runs after the shared models are freed, so pending tasks must not use them.
		while((r = invokeLaterQueue.poll()) != null)
			r.run();
		// Vertex array names belong to their context, so only those of the current one are deleted
		// here. The rest are just forgotten.
		if(gl.isGL2ES3())
			for(Map.Entry<GLContext, Integer> e : vertexArrays.entrySet())
				if(e.getKey() == gl.getContext())
					gl.getGL2ES3().glDeleteVertexArrays(1, new int[] {e.getValue()}, 0);
		vertexArrays.clear();
		boundVertexArrayContext = null;
		// setGL may have registered this EGL under several contexts, so every mapping to it is
		// removed.
		synchronized(EGL.class)
		{
			while(eglByContext.values().remove(this));
		}
	}

	/**
	 * Core profiles draw nothing without a vertex array object. Every model shares one per context,
	 * bound the first time something is drawn there.
	 */
	public void ensureVertexArray()
	{
		GLContext ctx = gl.getContext();
		// Skips rebinding while the same context is current. This holds only if nothing else binds
		// another vertex array there. Profiles without GL2ES3 never get one.
		if(ctx == boundVertexArrayContext || !gl.isGL2ES3())
			return;
		GL2ES3 g = gl.getGL2ES3();
		Integer vao = vertexArrays.get(ctx);
		if(vao == null)
		{
			int[] v = new int[1];
			g.glGenVertexArrays(1, v, 0);
			vao = v[0];
			vertexArrays.put(ctx, vao);
		}
		g.glBindVertexArray(vao);
		boundVertexArrayContext = ctx;
	}

	public static String polygonModeToString(int mode)
	{
		switch(mode)
		{
			// The GL enum values for GL_POINT, GL_LINE and GL_FILL. Any other value prints as hex.
			case 0x1B00:
				return "GL_POINT";
			case 0x1B01:
				return "GL_LINE";
			case 0x1B02:
				return "GL_FILL";
			default:
				return "0x" + Integer.toHexString(mode);
		}
	}

	/** Texture size to allocate for a requested size: the next power of two with forcePOTS. */
	public int textureSize(int size)
	{
		if(!forcePOTS)
			return size;
		// For example, 100 gives 128, 128 stays 128, and 0 or a negative size gives 1.
		int p = 1;
		while(p < size)
			p <<= 1;
		return p;
	}

	// Clearing

	/** Clears the color buffer to c, ignoring the color mask and scissor state kept here. */
	public void clearColor(ColorF c)
	{
		gl.glClearColor(c.c[0], c.c[1], c.c[2], c.c[3]);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT);
	}

	public void clearDepth(float depth)
	{
		gl.glClearDepthf(depth);
		gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
	}

	public void clearStencil(int s)
	{
		gl.glClearStencil(s);
		gl.glClear(GL.GL_STENCIL_BUFFER_BIT);
	}

	/** Clears color to c, depth to 1 and stencil to 0. */
	public void clearScreen(ColorF c)
	{
		gl.glClearColor(c.c[0], c.c[1], c.c[2], c.c[3]);
		// Every clear value is set here, so values left by clearDepth or clearStencil do not carry
		// over.
		gl.glClearDepthf(1);
		gl.glClearStencil(0);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT | GL.GL_STENCIL_BUFFER_BIT);
	}

	// Textures

	public abstract void enableTexture(int target, int slotIndex, int texture, int width, int height, int depth);

	public abstract void disableTexture(int slotIndex);

	public void disableTexture()
	{
		disableTexture(0);
	}

	public void enableTexture2D(int slotIndex, int texture, int width, int height)
	{
		enableTexture(GL.GL_TEXTURE_2D, slotIndex, texture, width, height, 1);
	}

	public void enableTexture2D(int texture, int width, int height)
	{
		enableTexture2D(0, texture, width, height);
	}

	/** Binds frame subimage of tex, creating its GL textures on first use; a null tex disables the slot, so the shape is drawn untextured. */
	public void enableTexture2D(int slotIndex, Tex tex, int subimage)
	{
		if(tex == null)
		{
			disableTexture(slotIndex);
			return;
		}
		int handle = tex.tex(this, subimage);
		enableTexture2D(slotIndex, handle, tex.width, tex.height);
	}

	public void enableTexture2D(Tex tex, int subimage)
	{
		enableTexture2D(0, tex, subimage);
	}

	public abstract void deleteTextures(int length, int[] tex, int i);

	// Framebuffers

	public abstract void enableFramebuffer(FramebufferObject framebufferObject);

	public abstract void disableFramebuffer();

	// Models

	public abstract boolean getPreferVBO();

	public abstract HPRF genModel(String name, boolean vDynamicDraw, boolean iDynamicDraw, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords, int nTexCoords2);

	public abstract HPRS genShortModel(String name, boolean vDynamicDraw, boolean iDynamicDraw, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords, int nTexCoords2);

	public abstract HPRF genModelFrom(HPRF model, int initialFaceMode, String name);

	public abstract HPRS genModelFrom(HPRS model, int initialFaceMode, String name);

	public abstract ImmediateModeWrapper<G> immediateMode();

	public abstract FloatBuffer asBuffer(float[] data);

	public abstract IntBuffer asBuffer(int[] data);

	public abstract ShortBuffer asBuffer(short[] data);

	public abstract ByteBuffer asBuffer(byte[] data);

	// Matrices

	public abstract MatrixStack modelviewMatrix();

	public abstract MatrixStack textureMatrix();

	public abstract MatrixStack projectionMatrix();

	// Recorded state

	/**
	 * Saves the state groups selected by bits (see EGL3.Attribs.copyFrom); popAttribs restores
	 * them.
	 */
	public abstract void pushAttribs(long bits);

	public abstract void popAttribs();

	/** Returns the state groups selected by bits to their initial values. */
	public abstract void resetAttribs(long bits);

	public abstract boolean checkError(String message);

	public abstract boolean shouldPremultiplyColor();

	public abstract void setBlendMode(BlendMode bm);

	public abstract void setViewport(Rectangle r);

	public abstract void setViewport(int x, int y, int w, int h);

	public abstract Rectangle getViewport();

	public abstract void setScissor(int x, int y, int w, int h);

	public abstract void setScissorEnabled(boolean b);

	public abstract boolean isScissorEnabled();

	public abstract Rectangle getScissor();

	public abstract void setCullFaceEnabled(boolean b);

	public abstract void setCullFace(int face);

	public abstract void swapCullFace();

	public abstract void setNormal(float x, float y, float z);

	public abstract void setTexCoord(float s, float t, float r, float q);

	public abstract void setRGB(ColorF color);

	public abstract void setAlpha(float alpha);

	public abstract void setColor(ColorF color);

	public abstract void setColor(float r, float g, float b, float a);

	public abstract ColorF getColor();

	public abstract float getAlpha();

	public abstract void setStippleEnabled(boolean b);

	public abstract void setAlphaTestEnabled(boolean b);

	public abstract void setDisabledFilterEnabled(boolean b);

	public abstract void setStencilTestEnabled(boolean b);

	public abstract void setStencilFunc(int func, int ref, int mask);

	public abstract void setStencilOp(int fail, int zFail, int zPass);

	public abstract void setStencilMask(int mask);

	public abstract void setDepthTestEnabled(boolean b);

	public abstract void setDepthFunc(int func);

	public abstract void setDepthMask(boolean b);

	public abstract void setFogEnabled(boolean enable);

	public abstract void setFog(ColorF fogColor, float zNear, float zFar);

	public abstract void setColorMask(boolean red, boolean green, boolean blue, boolean alpha);

	public abstract void setLineSmoothing(boolean b);

	public abstract void setLineWidth(float w);

	public abstract void setPointSize(float size);

	public abstract void setPolygonMode(int mode);

	public abstract void setPolygonOffset(float factor, float units);

	public void setShadeless(boolean shadeless)
	{
		this.shadeless = shadeless;
	}
}
