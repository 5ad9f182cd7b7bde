package owg.util.opengl;

import java.util.Arrays;

/**
 * An RGBA color of float components in 0..1, stored unpremultiplied in c. ColorF itself is treated
 * as a value; ColorFMutable is the variant whose setters change it in place.
 */
public class ColorF
{
	public static final ColorF WHITE = new ColorF(1, 1, 1, 1);
	public static final ColorF BLACK = new ColorF(0, 0, 0, 1);
	/** Transparent black: every component zero. */
	public static final ColorF ZERO = new ColorF(0, 0, 0, 0);
	public static final ColorF RED = new ColorF(1, 0, 0, 1);
	public static final ColorF GREEN = new ColorF(0, 1, 0, 1);
	public static final ColorF BLUE = new ColorF(0, 0, 1, 1);
	public static final ColorF YELLOW = new ColorF(1, 1, 0, 1);
	public static final ColorF CYAN = new ColorF(0, 1, 1, 1);
	public static final ColorF MAGENTA = new ColorF(1, 0, 1, 1);
	public static final ColorF ORANGE = new ColorF(1, 0.5f, 0, 1);
	public static final ColorF PINK = new ColorF(1, 0.5f, 0.75f, 1);
	public static final ColorF GRAY = new ColorF(0.5f, 0.5f, 0.5f, 1);
	public static final ColorF LTGRAY = new ColorF(0.75f, 0.75f, 0.75f, 1);
	public static final ColorF DKGRAY = new ColorF(0.25f, 0.25f, 0.25f, 1);
	public static final ColorF DKYELLOW = new ColorF(0.5f, 0.5f, 0, 1);
	public static final ColorF LTYELLOW = new ColorF(1, 1, 0.5f, 1);
	public static final ColorF BOGUSBLUE = new ColorF(0, 0.5f, 1, 1);

	/** Red, green, blue, alpha. */
	public final float[] c;

	public ColorF(float r, float g, float b, float a)
	{
		c = new float[] {r, g, b, a};
	}

	/** Three components give an opaque color, four include alpha. */
	public ColorF(float[] rgba)
	{
		// Fewer than three components throw ArrayIndexOutOfBoundsException, and anything past the
		// fourth is ignored.
		this(rgba[0], rgba[1], rgba[2], rgba.length > 3 ? rgba[3] : 1);
	}

	public ColorF(ColorF color)
	{
		this(color.c[0], color.c[1], color.c[2], color.c[3]);
	}

	public ColorF(java.awt.Color color)
	{
		this(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, color.getAlpha() / 255f);
	}

	/** Unsigned bytes, 0xFF being 1. */
	public ColorF(byte r, byte g, byte b, byte a)
	{
		this((r & 0xFF) / 255f, (g & 0xFF) / 255f, (b & 0xFF) / 255f, (a & 0xFF) / 255f);
	}

	/** The RGB of color with the given alpha. */
	public ColorF(ColorF color, float alpha)
	{
		this(color.c[0], color.c[1], color.c[2], alpha);
	}

	/**
	 * With hasAlpha the int is read as 0xAARRGGBB, otherwise as 0xRRGGBB and the color is opaque.
	 */
	public ColorF(int color, boolean hasAlpha)
	{
		// Only the low byte of each shift is kept, so the sign extension of >> has no effect. For
		// example, 0x80FF0000 with hasAlpha gives red 1, green 0, blue 0 and alpha 128/255, about
		// 0.502.
		this(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f,
				hasAlpha ? ((color >>> 24) & 0xFF) / 255f : 1);
	}

	/**
	 * Parses "#RRGGBB" or "#RRGGBBAA"; the '#' may be left out.
	 */
	public ColorF(String hex)
	{
		this(parseHex(hex));
	}

	static float[] parseHex(String hex)
	{
		String s = hex.trim();
		if(s.startsWith("#"))
			s = s.substring(1);
		if(s.length() != 6 && s.length() != 8)
			throw new NumberFormatException("Malformed hex color: \"" + hex + "\"");
		// Parsed as a long because eight digits such as "FF000000" are above Integer.MAX_VALUE.
		// Characters that are not hex throw NumberFormatException.
		long v = Long.parseLong(s, 16);
		if(s.length() == 6)
			return rgbToFloat((int)v);
		// The string order is RRGGBBAA, with alpha last, unlike the int constructor's AARRGGBB.
		// For example, "#FF000080" is red with alpha 128/255.
		return new float[] {((v >> 24) & 0xFF) / 255f, ((v >> 16) & 0xFF) / 255f, ((v >> 8) & 0xFF) / 255f, (v & 0xFF) / 255f};
	}

	/** 0xRRGGBB to opaque {r, g, b, 1}. */
	public static float[] rgbToFloat(int rgb)
	{
		return new float[] {((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, 1};
	}

	/** Hue, saturation and brightness in 0..1 (hue wraps), plus alpha. */
	public static ColorF hsba(float h, float s, float b, float a)
	{
		int rgb = java.awt.Color.HSBtoRGB(h, s, b);
		// HSBtoRGB always sets the top byte to 0xFF, so it is read as opaque RGB and alpha comes
		// only from a. The result is mutable.
		return new ColorF(rgb, false).deriveAlpha(a);
	}

	public float getRed()
	{
		return c[0];
	}

	public float getGreen()
	{
		return c[1];
	}

	public float getBlue()
	{
		return c[2];
	}

	public float getAlpha()
	{
		return c[3];
	}

	/** A copy of the components. */
	public float[] getFloat()
	{
		return c.clone();
	}

	/** Writes the four components into dst at offset. */
	public void toFloat(float[] dst, int offset)
	{
		System.arraycopy(c, 0, dst, offset, 4);
	}

	/** Packed as 0xAARRGGBB with components rounded to bytes. */
	public int getARGB()
	{
		return (toByte(c[3]) << 24) | (toByte(c[0]) << 16) | (toByte(c[1]) << 8) | toByte(c[2]);
	}

	private static int toByte(float f)
	{
		// Clamping before rounding keeps an out-of-range component from spilling into the
		// neighbouring byte of getARGB. For example, 0.5 * 255 = 127.5 rounds to 128, and 1.2
		// gives 255.
		return Math.round(Math.max(0, Math.min(1, f)) * 255);
	}

	/** As a java.awt.Color, components rounded to bytes. */
	public java.awt.Color asColor()
	{
		return new java.awt.Color(getARGB(), true);
	}

	/**
	 * The result is always a fresh ColorFMutable, even when called on a constant, so the receiver
	 * is never changed.
	 */
	public ColorFMutable deriveAlpha(float alpha)
	{
		return new ColorFMutable(c[0], c[1], c[2], alpha);
	}

	/**
	 * Linear mix of all four components: amount 0 gives this color, 1 gives other.
	 */
	public ColorFMutable deriveMix(ColorF other, float amount)
	{
		return getMutableCopy().mix(other, amount);
	}

	public ColorFMutable getMutableCopy()
	{
		return new ColorFMutable(this);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Arrays.equals compares floats by their bits, so 0.0 and -0.0 differ and NaN equals NaN.
		// A ColorF and a ColorFMutable with the same components are equal. The hash follows c, so
		// a ColorFMutable changed while it is a map key or set element can no longer be found.
		return obj instanceof ColorF && Arrays.equals(c, ((ColorF)obj).c);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(c);
	}

	@Override
	public String toString()
	{
		return "ColorF" + Arrays.toString(c);
	}

	public static class ColorFMutable extends ColorF
	{
		/** Opaque black. */
		public ColorFMutable()
		{
			super(0, 0, 0, 1);
		}

		public ColorFMutable(float r, float g, float b, float a)
		{
			super(r, g, b, a);
		}

		public ColorFMutable(ColorF color)
		{
			super(color);
		}

		public ColorFMutable(int color, boolean hasAlpha)
		{
			super(color, hasAlpha);
		}

		public ColorFMutable set(ColorF color)
		{
			// Copies values, so set(this) or a source that is changed later leaves this color as
			// it was.
			System.arraycopy(color.c, 0, c, 0, 4);
			return this;
		}

		public ColorFMutable set(float r, float g, float b, float a)
		{
			c[0] = r;
			c[1] = g;
			c[2] = b;
			c[3] = a;
			return this;
		}

		/** Unsigned bytes, 0xFF being 1. */
		public ColorFMutable set(byte r, byte g, byte b, byte a)
		{
			return set((r & 0xFF) / 255f, (g & 0xFF) / 255f, (b & 0xFF) / 255f, (a & 0xFF) / 255f);
		}

		public ColorFMutable setRed(float r)
		{
			c[0] = r;
			return this;
		}

		public ColorFMutable setGreen(float g)
		{
			c[1] = g;
			return this;
		}

		public ColorFMutable setBlue(float b)
		{
			c[2] = b;
			return this;
		}

		public ColorFMutable setAlpha(float a)
		{
			c[3] = a;
			return this;
		}

		/** Moves every component the given fraction of the way toward other. */
		public ColorFMutable mix(ColorF other, float amount)
		{
			// amount is not clamped: values outside 0..1 extrapolate. For example, component 0
			// toward 1 with amount 0.25 gives 0.25, and with amount 2 it gives 2.
			for(int i = 0; i < 4; i++)
				c[i] += (other.c[i] - c[i]) * amount;
			return this;
		}
	}
}
