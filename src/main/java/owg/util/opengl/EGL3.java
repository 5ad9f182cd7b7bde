/*
 * Implements the EGL rendering facade on a GL3 context by keeping a CPU-side mirror of render
 * state in an Attribs object and sending each change to OpenGL as soon as it is set. Each setter
 * writes a field of the live Attribs and then calls the matching apply method, so the mirror
 * tracks what was last sent to the driver. Fog, alpha test, stipple and the disabled filter are
 * shader features: each combination selects one of sixteen precompiled default programs, indexed
 * by the active PP bits. pushAttribs saves a Kryo copy of the state together with a group mask.
 * popAttribs and resetAttribs build a replacement Attribs, fill the groups outside the mask from
 * the live state, apply only the differences and then swap the replacement in. The constructor
 * needs the GL context current, since it queries limits, creates the white texture and compiles
 * shaders.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLException;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Stack;

import owg.util.Calc;
import owg.util.ClassPathStream;
import owg.util.NamedInputStream;
import owg.util.data.KryoInstance;
import owg.util.data.Pair;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3F;
import owg.util.opengl.models.DLF;
import owg.util.opengl.models.DLS;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.HPRS;
import owg.util.opengl.models.VAF;
import owg.util.opengl.models.VAS;
import owg.util.opengl.models.VBOF;
import owg.util.opengl.models.VBOS;

public class EGL3 extends EGL<GL3>
{
	/**
	 * Shader feature toggles; each constant's ordinal is its bit in the default-program index, so
	 * reordering constants changes which compiled program each index holds, and each added
	 * constant doubles the program count.
	 */
	public enum PP
	{
		DISABLED_FILTER("DisabledFilter"),
		ALPHA_TEST("AlphaTest"),
		FOG("Fog"),
		STIPPLE("Stipple");
		
		/**
		 * The name of the feature in the fragment shader.
		 */
		public final String name;
		PP(String name)
		{
			this.name = name;
		}
	}

	/**
	 * Must match the length-4 arrays in Attribs and the loop bound in Attribs.apply;
	 * deleteTextures scans this many slots.
	 */
	public static final int NUM_TEXTURE_SLOTS = 4;
	/**
	 * Swizzle for single-channel textures: red fills RGB and alpha is forced to one, so a red-only
	 * texture samples as gray.
	 */
	public static final int[] SWIZZLE_MASK_LUMINANCE = new int[] {GL3.GL_RED, GL3.GL_RED, GL3.GL_RED, GL3.GL_ONE};
	/**
	 * Samples white, with the red channel used as alpha.
	 */
	public static final int[] SWIZZLE_MASK_ALPHA = new int[] {GL3.GL_ONE, GL3.GL_ONE, GL3.GL_ONE, GL3.GL_RED};
	/**
	 * Replicates red into all four channels.
	 */
	public static final int[] SWIZZLE_MASK_INTENSITY = new int[] {GL3.GL_RED, GL3.GL_RED, GL3.GL_RED, GL3.GL_RED};

	// Stuff that needs to be reset/modified and restored.
	static class Attribs
	{
		/**
		 * Starts from the defaults: program index 0 (no features), and the white 1x1 texture as
		 * GL_TEXTURE_2D in every slot. The viewport and scissor start as empty rectangles at the
		 * origin.
		 */
		Attribs(EGL3 pEgl)
		{
			egl = pEgl;
			currentProgram = egl.defaultShaderPrograms[0];
			Arrays.fill(currentTextureTarget, GL3.GL_TEXTURE_2D);
			Arrays.fill(currentTexture, egl.whiteTexture);
			Arrays.fill(currentTextureWidth, 1);
			Arrays.fill(currentTextureHeight, 1);
			Arrays.fill(currentTextureDepth, 1);
		}
		/**
		 * Leaves egl and currentProgram null and the arrays at zero until a copy fills them.
		 */
		@Deprecated @KryoInstance.K Attribs()
		{}

		@Override
		public Attribs clone()
		{
			// egl and currentProgram are transient, so Kryo's copy skips them; they are then set
			// by reference, so both copies share the same context and program objects.
			Attribs copy = (Attribs)KryoInstance.kryo(null).copy(this);
			copy.egl = egl;
			copy.currentProgram = currentProgram;
			return copy;
		}

		@Override
		public String toString()
		{
			return this.getClass().getSimpleName() + ":" + " features = " + features + " viewport = " + viewport + " currentTextureTarget = " + Arrays.toString(currentTextureTarget) + " currentTexture = " + Arrays.toString(currentTexture) + " currentTextureWidth = " + Arrays.toString(currentTextureWidth) + " currentTextureHeight = " + Arrays.toString(currentTextureHeight) + " currentTextureDepth = " + Arrays.toString(currentTextureDepth) + " currentFramebuffer = " + currentFramebuffer + " currentProgram = " + currentProgram + " currentCullFace = " + currentCullFace + " cullFaceEnabled = " + cullFaceEnabled + " scissorEnabled = " + scissorEnabled + " scissor = " + scissor + " blendMode = " + blendMode + " stencilTestEnabled = " + stencilTestEnabled + " stencilFunc = " + stencilFunc + " stencilFuncRef = " + stencilFuncRef + " stencilFuncMask = " + stencilFuncMask + " stencilOpZPass = " + stencilOpZPass + " stencilOpFail = " + stencilOpFail + " stencilOpZFail = " + stencilOpZFail + " stencilMask = " + Integer.toBinaryString(stencilMask) + " depthTestEnabled = " + depthTestEnabled + " depthFunc = " + depthFunc + " redMask = " + redMask + " greenMask = " + greenMask + " blueMask = " + blueMask + " alphaMask = " + alphaMask + " depthMask = " + depthMask + " alphaTestThreshold = " + alphaTestThreshold + " currentColor(orig) = " + origColor + " currentColor(premul) = " + premulColor + " currentNormal = " + currentNormal + " currentTexCoord = " + Arrays.toString(currentTexCoord) + " fogNear = " + fogNear + " fogFar = " + fogFar + " fogColor = " + fogColor + " lineSmoothing = " + lineSmoothing + " lineWidth = " + lineWidth + " pointSize = " + pointSize + " polygonMode = " + EGL3.polygonModeToString(polygonMode) + " polygonOffsetFactor = " + polygonOffsetFactor + " polygonOffsetUnits = " + polygonOffsetUnits;
		}

		/**
		 * Each mask bit selects one state group; groups whose bit is set are copied from a, and
		 * the rest are left alone. For example, a mask of 0x101 copies only the viewport and the
		 * depth test settings. popAttribs and resetAttribs pass the complement of the caller's
		 * mask, so the caller's bits name the groups to revert.
		 */
		public void copyFrom(Attribs a, long attribMask)
		{
			if((attribMask & 0x1L) != 0) viewport.setBounds(a.viewport);
			if((attribMask & 0x2L) != 0)
			{
				// Arrays are cloned, not shared, so later writes through the live Attribs do not
				// alter the saved one.
				currentTextureTarget = a.currentTextureTarget.clone();
				currentTexture = a.currentTexture.clone();
				currentTextureWidth = a.currentTextureWidth.clone();
				currentTextureHeight = a.currentTextureHeight.clone();
				currentTextureDepth = a.currentTextureDepth.clone();
			}
			if((attribMask & 0x4L) != 0) currentFramebuffer = a.currentFramebuffer;
			// The program is copied unless both sides hold a default program; in that case this
			// side's default program is kept.
			if((attribMask & 0x8L) != 0)
				if(!a.isDefaultProgram() || !isDefaultProgram()) currentProgram = a.currentProgram;
			if((attribMask & 0x10L) != 0)
			{
				currentCullFace = a.currentCullFace;
				cullFaceEnabled = a.cullFaceEnabled;
			}
			if((attribMask & 0x20L) != 0)
			{
				scissorEnabled = a.scissorEnabled;
				scissor.setBounds(a.scissor);
			}

			if((attribMask & 0x40L) != 0) blendMode = a.blendMode;

			if((attribMask & 0x80L) != 0)
			{
				stencilTestEnabled = a.stencilTestEnabled;
				stencilFunc = a.stencilFunc;
				stencilFuncRef = a.stencilFuncRef;
				stencilFuncMask = a.stencilFuncMask;
				stencilOpZPass = a.stencilOpZPass;
				stencilOpFail = a.stencilOpFail;
				stencilOpZFail = a.stencilOpZFail;
				stencilMask = a.stencilMask;
			}
			if((attribMask & 0x100L) != 0)
			{
				depthTestEnabled = a.depthTestEnabled;
				depthFunc = a.depthFunc;
			}

			if((attribMask & 0x200L) != 0)
			{
				redMask = a.redMask;
				greenMask = a.greenMask;
				blueMask = a.blueMask;
				alphaMask = a.alphaMask;
				depthMask = a.depthMask;
			}

			if((attribMask & 0x400L) != 0)
			{
				// Each feature flag travels with the group that owns it: ALPHA_TEST here, and FOG,
				// STIPPLE and DISABLED_FILTER under their own bits below.
				Calc.copyInclusionState(a.features, PP.ALPHA_TEST, features);
				alphaTestThreshold = a.alphaTestThreshold;
			}

			if((attribMask & 0x800L) != 0)
			{
				origColor.set(a.origColor);
				premulColor.set(a.premulColor);
				currentNormal.set(a.currentNormal);
				// Copies all four texture coordinate components in place, because the target array
				// is final.
				System.arraycopy(a.currentTexCoord, 0, currentTexCoord, 0, 4);
			}

			if((attribMask & 0x1000L) != 0)
			{
				Calc.copyInclusionState(a.features, PP.FOG, features);
				fogNear = a.fogNear;
				fogFar = a.fogFar;
				fogColor.set(a.fogColor);
			}

			if((attribMask & 0x2000L) != 0) Calc.copyInclusionState(a.features, PP.STIPPLE, features);

			if((attribMask & 0x4000L) != 0) Calc.copyInclusionState(a.features, PP.DISABLED_FILTER, features);

			if((attribMask & 0x10000L) != 0)
			{
				lineSmoothing = a.lineSmoothing;
				lineWidth = a.lineWidth;
			}

			// Point size uses bit 0x8000 and the line settings use 0x10000, the reverse of their
			// order in this method.
			if((attribMask & 0x8000L) != 0) pointSize = a.pointSize;

			if((attribMask & 0x20000L) != 0)
			{
				polygonMode = a.polygonMode;
				polygonOffsetFactor = a.polygonOffsetFactor;
				polygonOffsetUnits = a.polygonOffsetUnits;
			}
		}

		/**
		 * Owning context; clone reattaches it because Kryo leaves it out.
		 */
		transient private EGL3 egl;
		EnumSet<PP> features = EnumSet.noneOf(PP.class);

		int[] currentTextureTarget = new int[4];
		int[] currentTexture = new int[4];
		int[] currentTextureWidth = new int[4];
		int[] currentTextureHeight = new int[4];
		int[] currentTextureDepth = new int[4];
		int currentFramebuffer = 0;
		transient ShaderProgram currentProgram;
		/**
		 * Compares by identity against the default permutations, so an equivalent program created
		 * elsewhere does not count as default.
		 */
		boolean isDefaultProgram()
		{
			for(int i = 0; i < egl.defaultShaderPrograms.length; i++)
				if(currentProgram == egl.defaultShaderPrograms[i]) return true;
			return false;
		}

		int currentCullFace = GL3.GL_BACK;
		boolean cullFaceEnabled = false;
		final Rectangle viewport = new Rectangle();
		final Rectangle scissor = new Rectangle();
		boolean scissorEnabled = false;
		BlendMode blendMode = BlendMode.NORMAL_PRE;
		boolean stencilTestEnabled = false;
		int stencilFunc = GL3.GL_ALWAYS;
		int stencilFuncRef = 0;
		int stencilFuncMask = 0xFFFFFFFF;
		int stencilOpZPass = GL3.GL_KEEP, stencilOpFail =
				GL3.GL_KEEP, stencilOpZFail = GL3.GL_KEEP;
		int stencilMask = 0xFFFFFFFF;
		boolean depthTestEnabled = false;
		int depthFunc = GL3.GL_LESS;
		boolean redMask = true;
		boolean greenMask = true;
		boolean blueMask = true;
		boolean alphaMask = true;
		boolean depthMask = true;
		/**
		 * origColor holds the color as set, and premulColor holds RGB multiplied by alpha;
		 * setColor keeps the two in step.
		 */
		final ColorF.ColorFMutable origColor = ColorF.WHITE.getMutableCopy();
		final ColorF.ColorFMutable premulColor = ColorF.WHITE.getMutableCopy();
		final V3F currentNormal = new V3F(0, 0, 1);
		final float[] currentTexCoord = new float[] {0, 0, 0, 0};
		float alphaTestThreshold = 1f;
		float fogNear = 0, fogFar = 1;
		ColorF.ColorFMutable fogColor = ColorF.BLACK.getMutableCopy();
		boolean lineSmoothing;
		float lineWidth = 1;
		float pointSize = 1;
		int polygonMode = GL3.GL_FILL;
		float polygonOffsetFactor = 0f;
		float polygonOffsetUnits = 0f;

		/**
		 * Leaves unit index as the active texture unit; callers that rely on a different active
		 * unit must reset it.
		 */
		void applyTexture(int index)
		{
			egl.gl.glActiveTexture(GL3.GL_TEXTURE0 + index);
			egl.gl.glBindTexture(currentTextureTarget[index], currentTexture[index]);
		}

		void applyFramebuffer()
		{
			egl.gl.glBindFramebuffer(GL3.GL_FRAMEBUFFER, currentFramebuffer);
		}

		/**
		 * Also records the program in egl.program, so the two stay in step.
		 */
		void applyProgram()
		{
			egl.gl.glUseProgram(currentProgram.program);
			egl.program = currentProgram;
		}

		void applyCullFace()
		{
			egl.gl.glCullFace(currentCullFace);
			if(cullFaceEnabled) egl.gl.glEnable(GL3.GL_CULL_FACE);
			else egl.gl.glDisable(GL3.GL_CULL_FACE);
		}

		void applyViewport()
		{
			egl.gl.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
		}

		void applyScissor()
		{
			egl.gl.glScissor(scissor.x, scissor.y, scissor.width, scissor.height);
			if(scissorEnabled) egl.gl.glEnable(GL3.GL_SCISSOR_TEST);
			else egl.gl.glDisable(GL3.GL_SCISSOR_TEST);
		}

		/**
		 * REPLACE turns blending off entirely; every other mode enables it with the factor pair
		 * carried by the BlendMode.
		 */
		void applyBlendMode()
		{
			if(blendMode == BlendMode.REPLACE)
				egl.gl.glDisable(GL3.GL_BLEND);
			else
			{
				egl.gl.glEnable(GL3.GL_BLEND);
				egl.gl.glBlendFunc(blendMode.src, blendMode.dst);
			}
		}

		void applyStencilTest()
		{
			if(stencilTestEnabled) egl.gl.glEnable(GL3.GL_STENCIL_TEST);
			else egl.gl.glDisable(GL3.GL_STENCIL_TEST);
		}

		void applyStencilFunc()
		{
			egl.gl.glStencilFunc(stencilFunc, stencilFuncRef, stencilFuncMask);
		}

		void applyStencilOp()
		{
			egl.gl.glStencilOp(stencilOpFail, stencilOpZFail, stencilOpZPass);
		}

		void applyStencilMask()
		{
			egl.gl.glStencilMask(stencilMask);
		}

		void applyDepthTest()
		{
			egl.gl.glDepthFunc(depthFunc);
			if(depthTestEnabled) egl.gl.glEnable(GL3.GL_DEPTH_TEST);
			else egl.gl.glDisable(GL3.GL_DEPTH_TEST);
		}

		void applyColorMask()
		{
			egl.gl.glColorMask(redMask, greenMask, blueMask, alphaMask);
		}

		void applyDepthMask()
		{
			egl.gl.glDepthMask(depthMask);
		}

		/**
		 * These push the stored value into the current program; with no program there is nothing
		 * to update.
		 */
		void applyColor()
		{
			if(currentProgram != null) currentProgram.updateDefaultColor();
		}

		void applyNormal()
		{
			if(currentProgram != null) currentProgram.updateDefaultNormal();
		}

		void applyTexCoord()
		{
			if(currentProgram != null) currentProgram.updateDefaultTexCoord();
		}

		void applyAlphaTestThreshold()
		{
			if(currentProgram != null) currentProgram.enableUniform1f("alphaTestThreshold", alphaTestThreshold);
		}

		void applyFog()
		{
			if(currentProgram != null)
			{
				currentProgram.enableUniform4fv("fogColor", fogColor.c, 0);
				currentProgram.enableUniform1f("fogNear", fogNear);
				currentProgram.enableUniform1f("fogFar", fogFar);
			}
		}

		void applyLineSmoothing()
		{
			if(lineSmoothing) egl.gl.glEnable(GL3.GL_LINE_SMOOTH);
			else egl.gl.glDisable(GL3.GL_LINE_SMOOTH);
		}

		/**
		 * Clamps to the range the driver reported for the active smoothing mode. For example, with
		 * an aliased range of 1 to 10, a width of 20 is sent as 10.
		 */
		void applyLineWidth()
		{
			if(lineSmoothing) egl.gl.glLineWidth(Calc.limit(lineWidth, egl.MIN_SMOOTH_LINE_WIDTH, egl.MAX_SMOOTH_LINE_WIDTH));
			else egl.gl.glLineWidth(Calc.limit(lineWidth, egl.MIN_ALIASED_LINE_WIDTH, egl.MAX_ALIASED_LINE_WIDTH));
		}

		void applyPointSize()
		{
			egl.gl.glPointSize(pointSize);
		}

		void applyPolygonMode()
		{
			egl.gl.glPolygonMode(GL3.GL_FRONT_AND_BACK, polygonMode);
		}

		/**
		 * When both values are zero there is no offset, so GL_POLYGON_OFFSET_FILL is switched off;
		 * the values are sent either way.
		 */
		void applyPolygonOffset()
		{
			if(polygonOffsetFactor == 0f && polygonOffsetUnits == 0f) egl.gl.glDisable(GL3.GL_POLYGON_OFFSET_FILL);
			else egl.gl.glEnable(GL3.GL_POLYGON_OFFSET_FILL);
			egl.gl.glPolygonOffset(polygonOffsetFactor, polygonOffsetUnits);
		}

		/**
		 * Sends this state to GL, comparing each group with egl.attribs, which must still hold the
		 * state last applied. With force false, only the groups that differ are sent, so this runs
		 * before the caller makes this object current. The program goes first, so the fog and
		 * alpha threshold uniforms are set on the program this state uses.
		 */
		void apply(boolean force)
		{
			if(force || egl.attribs.currentProgram.program != currentProgram.program) applyProgram();

			// A slot is rebound when either its texture handle or its target differs.
			for(int i = 0; i < 4; ++i)
				if(force || egl.attribs.currentTexture[i] != currentTexture[i] || egl.attribs.currentTextureTarget[i] != currentTextureTarget[i]) applyTexture(i);

			if(force || !egl.attribs.fogColor.equals(fogColor) || egl.attribs.fogNear != fogNear || egl.attribs.fogFar != fogFar) applyFog();

			if(force || egl.attribs.alphaTestThreshold != alphaTestThreshold) applyAlphaTestThreshold();

			if(force || egl.attribs.currentFramebuffer != currentFramebuffer) applyFramebuffer();
			if(force || egl.attribs.currentCullFace != currentCullFace || egl.attribs.cullFaceEnabled != cullFaceEnabled) applyCullFace();
			if(force || !egl.attribs.scissor.equals(scissor) || egl.attribs.scissorEnabled != scissorEnabled) applyScissor();
			if(force || !egl.attribs.viewport.equals(viewport)) applyViewport();
			if(force || egl.attribs.blendMode != blendMode) applyBlendMode();
			if(force || egl.attribs.stencilFunc != stencilFunc || egl.attribs.stencilFuncRef != stencilFuncRef || egl.attribs.stencilFuncMask != stencilFuncMask) applyStencilFunc();
			if(force || egl.attribs.stencilOpFail != stencilOpFail || egl.attribs.stencilOpZFail != stencilOpZFail || egl.attribs.stencilOpZPass != stencilOpZPass) applyStencilOp();
			if(force || egl.attribs.stencilMask != stencilMask) applyStencilMask();
			if(force || egl.attribs.stencilTestEnabled != stencilTestEnabled) applyStencilTest();
			if(force || egl.attribs.depthFunc != depthFunc || egl.attribs.depthTestEnabled != depthTestEnabled) applyDepthTest();
			if(force || egl.attribs.redMask != redMask || egl.attribs.greenMask != greenMask || egl.attribs.blueMask != blueMask || egl.attribs.alphaMask != alphaMask) applyColorMask();
			if(force || egl.attribs.depthMask != depthMask) applyDepthMask();

			if(force || egl.attribs.lineSmoothing != lineSmoothing) applyLineSmoothing();
			if(force || egl.attribs.lineWidth != lineWidth) applyLineWidth();
			if(force || egl.attribs.pointSize != pointSize) applyPointSize();
			if(force || egl.attribs.polygonMode != polygonMode) applyPolygonMode();
			if(force || egl.attribs.polygonOffsetFactor != polygonOffsetFactor || egl.attribs.polygonOffsetUnits !=
					polygonOffsetUnits) applyPolygonOffset();
		}
	}

	/**
	 * Indexed by the PP bit set produced by indexOf; entry 0 has no features.
	 */
	public final ShaderProgram[] defaultShaderPrograms;

	/**
	 * 1x1 opaque white RGBA texture, bound in slots that have no texture so that shaders sampling
	 * them read white.
	 */
	public final int whiteTexture;
	public final ShaderProgram nullProgram;
	private final GL3ImmediateModeWrapper immediateMode;
	private final MatrixStack modelview = new MatrixStack(16, "Modelview");
	private final MatrixStack projection = new MatrixStack(16, "Projection");
	private final MatrixStack texture = new MatrixStack(16, "Texture");

	/**
	 * Driver limits, read once in the constructor and used to clamp line widths.
	 */
	final float MIN_ALIASED_LINE_WIDTH;
	final float MAX_ALIASED_LINE_WIDTH;
	final float MIN_SMOOTH_LINE_WIDTH;
	final float MAX_SMOOTH_LINE_WIDTH;

	/**
	 * Saved states, each paired with the mask given to pushAttribs; restored in reverse order.
	 */
	Stack<Pair<Attribs, Long>> oldAttribs;

	/**
	 * Live state. Setters mutate it and apply the change immediately; popAttribs and resetAttribs
	 * replace the object rather than mutating it.
	 */
	Attribs attribs;
	protected ShaderProgram program;

	@Override
	public void setBlendMode(BlendMode bm)
	{
		attribs.blendMode = bm;
		attribs.applyBlendMode();
	}

	public BlendMode getBlendMode()
	{
		return attribs.blendMode;
	}

	public EGL3(GL3 gl, boolean forcePOTS, boolean vSync)
	{
		super(gl, forcePOTS, vSync);

		// Line widths
		float[] range = new float[2];
		// The same two-element array receives both ranges, so each pair is read out before the
		// next query overwrites it.
		gl.glGetFloatv(GL3.GL_ALIASED_LINE_WIDTH_RANGE, range, 0);
		MIN_ALIASED_LINE_WIDTH = range[0];
		MAX_ALIASED_LINE_WIDTH = range[1];
		gl.glGetFloatv(GL3.GL_SMOOTH_LINE_WIDTH_RANGE, range, 0);
		MIN_SMOOTH_LINE_WIDTH = range[0];
		MAX_SMOOTH_LINE_WIDTH = range[1];

		// Create 1x1 white texture for use with textureless models.
		int[] tBuf = new int[1];
		gl.glGenTextures(1, tBuf, 0);
		whiteTexture = tBuf[0];

		immediateMode = new GL3ImmediateModeWrapper(this);

		// Configure the white texture.
		gl.glBindTexture(GL3.GL_TEXTURE_2D, whiteTexture);

		gl.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_WRAP_S, GL3.GL_REPEAT);
		gl.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_WRAP_T, GL3.GL_REPEAT);
		gl.glTexParameterf(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MIN_FILTER, GL3.GL_NEAREST);
		gl.glTexParameterf(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MAG_FILTER, GL3.GL_NEAREST);

		// Four bytes of ~0, each 0xFF, give one opaque white pixel.
		ByteBuffer pBuf = asBuffer(new byte[] {~0, ~0, ~0, ~0});
		gl.glTexImage2D(GL3.GL_TEXTURE_2D, 0, GL3.GL_RGBA, 1, 1, 0, GL3.GL_RGBA, GL3.GL_UNSIGNED_BYTE, pBuf);

		long t0 = System.currentTimeMillis();
		try
		{
			String fpath = "owg/util/opengl/shaders/null.frag";

			try(NamedInputStream vertexStream = new ClassPathStream(EGL3.class, "owg/util/opengl/shaders/default.vert");
					NamedInputStream fragmentStream = new ClassPathStream(EGL3.class, fpath);)
			{
				// The null program uses default.vert with null.frag and no feature list.
				nullProgram = ShaderLib.get(this, false, vertexStream, fragmentStream);
			}
			fpath = "owg/util/opengl/shaders/default.frag";

			// Enumerate all default (in-context) program permutations.
			PP[] features = PP.values();
			// One program per subset of PP: 1 << 4 = 16 permutations.
			defaultShaderPrograms = new ShaderProgram[1 << features.length];

			for(int i = 0; i < defaultShaderPrograms.length; i++)
			{
				ArrayList<String> fFeatures = new ArrayList<>();

				// Decodes i bit by bit, and each set bit k adds features[k].name. For i = 5
				// (binary 101) that gives DisabledFilter and Fog.
				int j = i;
				int k = 0;
				while(j != 0)
				{
					if((j & 1) != 0) fFeatures.add(features[k].name);
					j >>>= 1;
					k++;
				}

				// The streams are reopened on every iteration, because try-with-resources closes
				// them after each compile.
				try(NamedInputStream vertexStream = new ClassPathStream(EGL3.class, "owg/util/opengl/shaders/default.vert");
						NamedInputStream fragmentStream = new ClassPathStream(EGL3.class, fpath);)
				{
					defaultShaderPrograms[i] = ShaderLib.get(this, false, null, null,
							vertexStream, null, fragmentStream, fFeatures.toArray(new String[fFeatures.size()]));
				}
			}
		}
		catch(IOException e)
		{
			// A missing or unreadable shader resource aborts construction.
			throw new GLException("Failed to load default shaders... ", e);
		}

		System.out.println("Compiled default shaders in " + (System.currentTimeMillis() - t0) + " ms");

		// attribs must be created last, because its constructor reads defaultShaderPrograms and
		// whiteTexture.
		oldAttribs = new Stack<>();
		attribs = new Attribs(this);
		// Forced, because egl.attribs is this same object and every comparison in apply would
		// otherwise find no difference.
		attribs.apply(true);
	}

	/**
	 * Inverse of the constructor's decoding: each feature sets the bit at its ordinal. For
	 * example, {ALPHA_TEST, STIPPLE} gives 2 | 8 = 10, and an empty set gives 0.
	 */
	protected int indexOf(EnumSet<PP> featureSet)
	{
		int bits = 0;
		for(PP e : featureSet)
			bits |= 1 << e.ordinal();
		return bits;
	}

	@Deprecated @Override public GL3 getGL()
	{
		return gl;
	}

	/**
	 * Returns true both when the context is not current and when glGetError reports a code; each
	 * case prints the message and a stack trace. Only one queued error is read per call.
	 */
	@Override public boolean checkError(String message)
	{
		if(!gl.getContext().isCurrent())
		{
			System.err.println("Error: Cannot check for errors when context is not current: "+message);
			new Throwable().printStackTrace();
			return true;
		}
		int error = gl.glGetError();
		if(error != 0)
		{
			System.err.println(message + ": " + glu.gluErrorString(error));
			new Throwable().printStackTrace();
			return true;
		}
		return false;
	}

	@Override protected void stepImpl()
	{}

	/**
	 * The asBuffer overloads wrap the array without copying it, so later changes to the array show
	 * through the buffer.
	 */
	@Override
	public FloatBuffer asBuffer(float[] data)
	{
		return FloatBuffer.wrap(data);
	}

	@Override
	public IntBuffer asBuffer(int[] data)
	{
		return IntBuffer.wrap(data);
	}

	@Override
	public ShortBuffer asBuffer(short[] data)
	{
		return ShortBuffer.wrap(data);
	}

	@Override
	public ByteBuffer asBuffer(byte[] data)
	{
		return ByteBuffer.wrap(data);
	}

	@Override
	public MatrixStack modelviewMatrix()
	{
		return modelview;
	}

	@Override
	public MatrixStack textureMatrix()
	{
		return texture;
	}

	@Override
	public MatrixStack projectionMatrix()
	{
		return projection;
	}

	public ShaderProgram getCurrentProgram()
	{
		return attribs.currentProgram;
	}

	/**
	 * The two dynamic flags choose GL_DYNAMIC_DRAW or GL_STATIC_DRAW separately for vertex data
	 * and index data.
	 */
	@Override
	public HPRF genModel(String name, boolean vDynamicDraw,
			boolean iDynamicDraw, int faceMode, int nVertexComps,
			boolean useNormal, int nColorComps, int nTexCoords,
			int nTexCoords2)
	{
		return new VBOF(name, vDynamicDraw ? GL3.GL_DYNAMIC_DRAW : GL3.GL_STATIC_DRAW, iDynamicDraw ? GL3.GL_DYNAMIC_DRAW : GL3.GL_STATIC_DRAW, faceMode, nVertexComps, useNormal, nColorComps, nTexCoords, nTexCoords2);
	}

	@Override
	public HPRS genShortModel(String name, boolean vDynamicDraw,
			boolean iDynamicDraw, int faceMode, int nVertexComps,
			boolean useNormal, int nColorComps, int nTexCoords,
			int nTexCoords2)
	{
		return new VBOS(name, vDynamicDraw ? GL3.GL_DYNAMIC_DRAW : GL3.GL_STATIC_DRAW, iDynamicDraw ? GL3.GL_DYNAMIC_DRAW : GL3.GL_STATIC_DRAW, faceMode, nVertexComps, useNormal, nColorComps, nTexCoords, nTexCoords2);
	}

	/**
	 * Chooses the copy type by the source's runtime class; anything that is neither VBOF nor VAF
	 * is cast to DLF, so any other HPRF type throws ClassCastException.
	 */
	@Override
	public HPRF genModelFrom(HPRF model, int initialFaceMode, String name)
	{
		if(model instanceof VBOF) return new VBOF((VBOF)model, initialFaceMode, name);
		else if(model instanceof VAF) return new VAF((VAF)model, initialFaceMode, name);
		else return new DLF((DLF)model, initialFaceMode, name);
	}

	@Override
	public HPRS genModelFrom(HPRS model, int initialFaceMode, String name)
	{
		if(model instanceof VBOS) return new VBOS((VBOS)model, initialFaceMode, name);
		else if(model instanceof VAS) return new VAS((VAS)model, initialFaceMode, name);
		else return new DLS((DLS)model, initialFaceMode, name);
	}

	/**
	 * Records the texture and its size in the slot and binds it on that unit, leaving that unit
	 * active. When the target differs from the slot's previous one, the old target is first
	 * unbound on that unit.
	 */
	@Override
	public void enableTexture(int target, int slotIndex, int texture, int width, int height, int depth)
	{
		if(shadeless) return;
		if(attribs.currentTextureTarget[slotIndex] != target)
		{
			gl.glActiveTexture(GL3.GL_TEXTURE0 + slotIndex);
			gl.glBindTexture(attribs.currentTextureTarget[slotIndex], 0);
			attribs.currentTextureTarget[slotIndex] = target;
		}
		attribs.currentTexture[slotIndex] = texture;
		attribs.currentTextureWidth[slotIndex] = width;
		attribs.currentTextureHeight[slotIndex] = height;
		attribs.currentTextureDepth[slotIndex] = depth;
		attribs.applyTexture(slotIndex);
	}

	/**
	 * Binds the white texture rather than zero, so the slot still samples white.
	 */
	@Override
	public void disableTexture(int slotIndex)
	{
		enableTexture(GL3.GL_TEXTURE_2D, slotIndex, whiteTexture, 1, 1, 1);
	}

	/**
	 * Before deleting, any slot holding one of the handles is switched to the white 2D texture,
	 * and its state is updated so that Attribs never names a deleted handle. The active unit is
	 * queried once, only if a rebind happens, and restored at the end. Handles are read from
	 * tex[i] through tex[i + length - 1].
	 */
	@Override
	public void deleteTextures(int length, int[] tex, int i)
	{
		int[] restoreActiveTexture = null;

		for(int j = i; j < i + length; ++j)
		{
			int texture = tex[j];
			for(int k = 0; k < NUM_TEXTURE_SLOTS; ++k)
				if(attribs.currentTexture[k] == texture)
				{
					if(restoreActiveTexture == null)
					{
						restoreActiveTexture = new int[1];
						gl.glGetIntegerv(GL3.GL_ACTIVE_TEXTURE, restoreActiveTexture, 0);
					}

					gl.glActiveTexture(GL3.GL_TEXTURE0 + k);

					// The old non-2D binding is cleared, because the slot's target becomes
					// GL_TEXTURE_2D.
					if(attribs.currentTextureTarget[k] != GL3.GL_TEXTURE_2D) gl.glBindTexture(attribs.currentTextureTarget[k], 0);
					attribs.currentTexture[k] = whiteTexture;
					attribs.currentTextureTarget[k] = GL3.GL_TEXTURE_2D;
					gl.glBindTexture(GL3.GL_TEXTURE_2D, whiteTexture);

					System.out.println("Info: Deleting texture handle " + texture + " caused an unbind on slot " + k + ".");
				}
		}

		if(restoreActiveTexture != null) gl.glActiveTexture(restoreActiveTexture[0]);

		gl.glDeleteTextures(length, tex, i);
	}

	/**
	 * Binds the object's framebuffer handle and records it so a restore can rebind it.
	 */
	@Override
	public void enableFramebuffer(FramebufferObject framebufferObject)
	{
		attribs.currentFramebuffer = framebufferObject.getFramebufferObject();
		attribs.applyFramebuffer();
	}

	@Override
	public void disableFramebuffer()
	{
		attribs.currentFramebuffer = 0;
		attribs.applyFramebuffer();
	}

	@Override
	public boolean getPreferVBO()
	{
		return true;
	}

	/**
	 * Adds or removes one feature and, only if the set changed, switches to the default program
	 * for the new set, replacing any custom program. The warning trace is printed whenever the
	 * current program is not a default, even if nothing changes. Example: with features {FOG},
	 * enabling ALPHA_TEST gives {ALPHA_TEST, FOG}, and program index 6 is bound.
	 */
	protected void modifyFeatureImpl(PP feature, boolean enable)
	{
		boolean fnd = false;
		for(ShaderProgram p : defaultShaderPrograms)
			if(p == getCurrentProgram())
			{
				fnd = true;
				break;
			}

		if(!fnd) new Throwable("Warning: Resetting to default shader!").printStackTrace();

		if(enable)
		{
			if(attribs.features.add(feature)) useDefaultProgram();
		}
		else
		{
			if(attribs.features.remove(feature)) useDefaultProgram();
		}
	}

	/**
	 * Does not touch features, so a later feature change switches back to a default program.
	 */
	public void useProgram(ShaderProgram program)
	{
		if(shadeless) return;
		attribs.currentProgram = program;
		attribs.applyProgram();
	}

	/**
	 * Picks the permutation that matches attribs.features.
	 */
	public void useDefaultProgram()
	{
		if(shadeless) return;
		attribs.currentProgram = defaultShaderPrograms[indexOf(attribs.features)];
		attribs.applyProgram();
	}

	/**
	 * Saves a deep copy, together with the mask of groups that popAttribs will restore. A stack
	 * deeper than 30 prints a warning but still grows.
	 */
	@Override
	public void pushAttribs(long bits)
	{
		// Save our current state.
		Attribs copy = attribs.clone();
		oldAttribs.push(new Pair<>(copy, bits));
		if(oldAttribs.size() > 30) new Throwable("Warning: Attribs stack size is " + oldAttribs.size() + "...").printStackTrace();
	}

	/**
	 * The saved copy takes the live values of every group outside the pushed mask, so only the
	 * masked groups revert. apply(false) then sends the differences against the still-current
	 * attribs before the saved copy replaces it. Example: after pushAttribs(0x100) and changes to
	 * both depth test and blend mode, popping restores the depth test but keeps the new blend
	 * mode. Popping an empty stack throws EmptyStackException.
	 */
	@Override
	public void popAttribs()
	{
		Pair<Attribs, Long> p = oldAttribs.pop();
		p.a.copyFrom(attribs, ~p.b);
		p.a.apply(false);
		attribs = p.a;
	}

	/**
	 * Groups named in bits return to the defaults of a fresh Attribs, and the others keep their
	 * live values. Resetting bit 0x1 leaves a 0 by 0 viewport at the origin, because a fresh
	 * Attribs holds an empty rectangle.
	 */
	@Override
	public void resetAttribs(long bits)
	{
		Attribs newAttribs = new Attribs(this);
		newAttribs.copyFrom(attribs, ~bits);
		newAttribs.apply(false);
		attribs = newAttribs;
	}

	/**
	 * True when the blend mode expects premultiplied source colors; getActiveColor follows this
	 * choice.
	 */
	@Override
	public boolean shouldPremultiplyColor()
	{
		return attribs.blendMode.premultipliedSrc;
	}

	@Override
	public ImmediateModeWrapper<GL3> immediateMode()
	{
		return immediateMode;
	}

	@Override
	public void setViewport(Rectangle r)
	{
		setViewport(r.x, r.y, r.width, r.height);
	}

	@Override
	public void setViewport(int x, int y, int w, int h)
	{
		attribs.viewport.setBounds(x, y, w, h);
		attribs.applyViewport();
	}

	/**
	 * Returns a copy, so callers cannot change the stored rectangle without it being applied.
	 */
	@Override
	public Rectangle getViewport()
	{
		return (Rectangle)attribs.viewport.clone();
	}

	@Override
	public void setScissor(int x, int y, int w, int h)
	{
		attribs.scissor.setBounds(x, y, w, h);
		attribs.applyScissor();
	}

	@Override
	public void setScissorEnabled(boolean b)
	{
		attribs.scissorEnabled = b;
		attribs.applyScissor();
	}

	@Override
	public void setCullFaceEnabled(boolean b)
	{
		attribs.cullFaceEnabled = b;
		attribs.applyCullFace();
	}

	@Override
	public void setCullFace(int face)
	{
		attribs.currentCullFace = face;
		attribs.applyCullFace();
	}

	/**
	 * GL_FRONT becomes GL_BACK; any other value, GL_FRONT_AND_BACK included, becomes GL_FRONT.
	 */
	@Override
	public void swapCullFace()
	{
		if(attribs.currentCullFace == GL3.GL_FRONT) attribs.currentCullFace = GL3.GL_BACK;
		else attribs.currentCullFace = GL3.GL_FRONT;
		attribs.applyCullFace();
	}

	/**
	 * Chooses premulColor or origColor according to the current blend mode.
	 */
	protected ColorF getActiveColor()
	{
		if(shouldPremultiplyColor()) return attribs.premulColor;
		else return attribs.origColor;
	}

	@Override
	public void setNormal(float x, float y, float z)
	{
		attribs.currentNormal.p[0] = x;
		attribs.currentNormal.p[1] = y;
		attribs.currentNormal.p[2] = z;
		attribs.applyNormal();
	}

	@Override
	public void setTexCoord(float s, float t, float r, float q)
	{
		attribs.currentTexCoord[0] = s;
		attribs.currentTexCoord[1] = t;
		attribs.currentTexCoord[2] = r;
		attribs.currentTexCoord[3] = q;
		attribs.applyTexCoord();
	}

	/**
	 * Keeps the current unpremultiplied alpha.
	 */
	@Override
	public void setRGB(ColorF color)
	{
		setColor(color.getRed(), color.getGreen(), color.getBlue(), attribs.origColor.c[3]);
	}

	/**
	 * Keeps the current unpremultiplied RGB, so premulColor is recomputed from it with the new
	 * alpha.
	 */
	@Override
	public void setAlpha(float alpha)
	{
		setColor(attribs.origColor.c[0], attribs.origColor.c[1], attribs.origColor.c[2], alpha);
	}

	@Override
	public void setColor(ColorF color)
	{
		setColor(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
	}

	/**
	 * Stores both forms. For (1, 0.5, 0, 0.5), origColor is (1, 0.5, 0, 0.5) and premulColor is
	 * (0.5, 0.25, 0, 0.5).
	 */
	@Override
	public void setColor(float r, float g, float b, float a)
	{
		if(shadeless) return;
		attribs.premulColor.c[0] = r * a;
		attribs.premulColor.c[1] = g * a;
		attribs.premulColor.c[2] = b * a;
		attribs.premulColor.c[3] = a;
		attribs.origColor.c[0] = r;
		attribs.origColor.c[1] = g;
		attribs.origColor.c[2] = b;
		attribs.origColor.c[3] = a;
		attribs.applyColor();
	}

	@Override
	public ColorF getColor()
	{
		return new ColorF(attribs.origColor);
	}

	@Override
	public float getAlpha()
	{
		return attribs.origColor.c[3];
	}

	@Override
	public boolean isScissorEnabled()
	{
		return attribs.scissorEnabled;
	}

	/**
	 * Returns a copy for the same reason as getViewport.
	 */
	@Override
	public Rectangle getScissor()
	{
		return (Rectangle)attribs.scissor.clone();
	}

	public int getCurrentTextureWidth(int slot)
	{
		return attribs.currentTextureWidth[slot];
	}

	public int getCurrentTextureHeight(int slot)
	{
		return attribs.currentTextureHeight[slot];
	}

	public int getCurrentTextureDepth(int slot)
	{
		return attribs.currentTextureDepth[slot];
	}

	/**
	 * Width and height only; depth is read with getCurrentTextureDepth.
	 */
	public Dimension getCurrentTextureSize(int slot)
	{
		return new Dimension(attribs.currentTextureWidth[slot], attribs.currentTextureHeight[slot]);
	}

	@Override
	public void setStippleEnabled(boolean b)
	{
		if(shadeless) return;
		modifyFeatureImpl(PP.STIPPLE, b);
	}

	@Override
	public void setAlphaTestEnabled(boolean b)
	{
		if(shadeless) return;
		modifyFeatureImpl(PP.ALPHA_TEST, b);
	}

	/**
	 * Sent as a uniform to the current program and kept in attribs, so a restore can resend it.
	 */
	public void setAlphaTestThreshold(float threshold)
	{
		if(shadeless) return;
		attribs.alphaTestThreshold = threshold;
		attribs.applyAlphaTestThreshold();
	}

	@Override
	public void setDisabledFilterEnabled(boolean b)
	{
		if(shadeless) return;
		modifyFeatureImpl(PP.DISABLED_FILTER, b);
	}

	@Override
	public void setStencilTestEnabled(boolean b)
	{
		attribs.stencilTestEnabled = b;
		attribs.applyStencilTest();
	}

	@Override
	public void setStencilFunc(int func, int ref, int mask)
	{
		attribs.stencilFunc = func;
		attribs.stencilFuncRef = ref;
		attribs.stencilFuncMask = mask;
		attribs.applyStencilFunc();
	}

	@Override
	public void setStencilOp(int fail, int zFail, int zPass)
	{
		attribs.stencilOpFail = fail;
		attribs.stencilOpZFail = zFail;
		attribs.stencilOpZPass = zPass;
		attribs.applyStencilOp();
	}

	@Override
	public void setStencilMask(int mask)
	{
		attribs.stencilMask = mask;
		attribs.applyStencilMask();
	}

	/**
	 * The depth function and the enable flag are reapplied together by both depth setters.
	 */
	@Override
	public void setDepthTestEnabled(boolean b)
	{
		attribs.depthTestEnabled = b;
		attribs.applyDepthTest();
	}

	@Override
	public void setDepthFunc(int func)
	{
		attribs.depthFunc = func;
		attribs.applyDepthTest();
	}

	@Override
	public void setDepthMask(boolean b)
	{
		attribs.depthMask = b;
		attribs.applyDepthMask();
	}

	@Override
	public void setFogEnabled(boolean enable)
	{
		if(shadeless) return;
		modifyFeatureImpl(PP.FOG, enable);
	}

	/**
	 * The values are stored even when fog is disabled, so enabling fog later uses them.
	 */
	@Override
	public void setFog(ColorF fogColor, float zNear, float zFar)
	{
		if(shadeless) return;
		attribs.fogColor.set(fogColor);
		attribs.fogNear = zNear;
		attribs.fogFar = zFar;
		attribs.applyFog();
	}

	/**
	 * Returns without any change when shadeless is set, unlike the stencil and depth setters.
	 */
	@Override
	public void setColorMask(boolean red, boolean green, boolean blue, boolean alpha)
	{
		if(shadeless) return;
		attribs.redMask = red;
		attribs.greenMask = green;
		attribs.blueMask = blue;
		attribs.alphaMask = alpha;
		attribs.applyColorMask();
	}

	@Override
	public void setLineSmoothing(boolean b)
	{
		attribs.lineSmoothing = b;
		attribs.applyLineSmoothing();
	}

	/**
	 * Stored unclamped; applyLineWidth clamps only the value sent to GL.
	 */
	@Override
	public void setLineWidth(float w)
	{
		attribs.lineWidth = w;
		attribs.applyLineWidth();
	}

	@Override
	public void setPointSize(float size)
	{
		attribs.pointSize = size;
		attribs.applyPointSize();
	}

	/**
	 * Applied to front and back faces alike.
	 */
	@Override
	public void setPolygonMode(int mode)
	{
		if(shadeless) return;
		attribs.polygonMode = mode;
		attribs.applyPolygonMode();
	}

	@Override
	public void setPolygonOffset(float factor, float units)
	{
		if(shadeless) return;
		attribs.polygonOffsetFactor = factor;
		attribs.polygonOffsetUnits = units;
		attribs.applyPolygonOffset();
	}

	public void printAttribs()
	{
		System.out.println(attribs.toString());
	}
}
