package owg.util.opengl;

import com.jogamp.opengl.GL;

/**
 * A blend function pair. premultipliedSrc tells whether the mode expects source colors with RGB
 * already multiplied by alpha, which is what EGL hands the shaders while the mode is active.
 */
public enum BlendMode
{
	/** Blending disabled: the source overwrites the destination. */
	REPLACE(GL.GL_ONE, GL.GL_ZERO, false),
	/**
	 * Result is src × alpha + dst × (1 - alpha).
	 */
	NORMAL(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA, false),
	/**
	 * Same as NORMAL for colors already multiplied by alpha: half-transparent red is
	 * (0.5,0,0,0.5).
	 */
	NORMAL_PRE(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA, true),
	ADD(GL.GL_SRC_ALPHA, GL.GL_ONE, false),
	ADD_PRE(GL.GL_ONE, GL.GL_ONE, true),
	/** Destination times source, faded by source alpha. */
	MULTIPLY(GL.GL_DST_COLOR, GL.GL_ONE_MINUS_SRC_ALPHA, true),
	/** Screen: one minus the product of the inverses, so white brightens and black keeps. */
	REVERSE_MULTIPLY(GL.GL_ONE_MINUS_DST_COLOR, GL.GL_ONE, true),
	/** White source inverts the destination, black source leaves it. */
	INVERT(GL.GL_ONE_MINUS_DST_COLOR, GL.GL_ONE_MINUS_SRC_COLOR, true),
	/** Darkens the destination by source alpha, whatever the source color. */
	SHADOW(GL.GL_ZERO, GL.GL_ONE_MINUS_SRC_ALPHA, false),
	/** Destination times itself. */
	SQUARE(GL.GL_ZERO, GL.GL_DST_COLOR, false);

	/**
	 * Factors for glBlendFunc, applied to the source and destination colors.
	 */
	public final int src;
	public final int dst;
	public final boolean premultipliedSrc;

	BlendMode(int src, int dst, boolean premultipliedSrc)
	{
		this.src = src;
		this.dst = dst;
		this.premultipliedSrc = premultipliedSrc;
	}
}
