/*
 * Draws an image unpacked from a CompressedDick as a mask filled with the "plank" texture. genTex
 * decompresses 512×256 single-byte pixels, optionally downsamples them and uploads them as a
 * one-channel texture swizzled so red fills every channel. render marks the mask's pixels in the
 * stencil buffer and then draws the plank only there. Copies made with Kuk(pos, depth, src) share
 * the texture and the userCount counter, and the texture is freed when the last sharer is
 * destroyed.
 */
package mini.dicks;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;

import java.awt.Point;

import mini.owg.OwgEntity2D;

import owg.util.data.CompressionUtil;
import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Kuk extends OwgEntity2D
{
	public final Tex plank;

	public final Dicks.CompressedDick src;
	public final int pixelSkip;
	/**
	 * A one-element array shared by every Kuk that uses the same texture, so all of them see one
	 * count.
	 */
	int[] userCount;

	public Kuk(V2D pos, int depth, int pixelSkip, Dicks.CompressedDick src)
	{
		this(pos, depth, pixelSkip, genTex(src, pixelSkip), new int[1], src);
	}

	private static Tex genTex(Dicks.CompressedDick src, int pixelSkip)
	{
		byte[] data = CompressionUtil.decompressByte(src.cdata);

		// Example: pixelSkip 4 gives a 128×64 texture built from every 4th pixel of every 4th row.
		int w = 512 / pixelSkip;
		assert 512 % pixelSkip == 0 : "Invalid pixelSkip " + pixelSkip;

		int h = 256 / pixelSkip;
		assert 256 % pixelSkip == 0 : "Invalid pixelSkip " + pixelSkip;

		// downsample by taking every pixelSkip-th pixel of the source image
		byte[] reduced = null;
		if(pixelSkip != 1)
		{
			reduced = new byte[w * h];
			for(int y = 0; y < h; ++y)
			{
				for(int x = 0; x < w; ++x)
				{
					reduced[y * w + x] = data[(y * pixelSkip) * 512 + (x * pixelSkip)];
				}
			}
		}
		else
			reduced = data;
		data = null;

		// GL_R8, GL_RED, GL_UNSIGNED_BYTE
		Tex texture = new Tex("Kuka", new byte[][] { reduced }, new Point(), w, h, 1, 1, 33321, 6403, 5121, false, true, false, false);
		BogusCore.egl.enableTexture2D(texture, 0);

		// GL_RED in every channel
		int[] swizzleMask = new int[] { 6403, 6403, 6403, 6403 };

		final GL gl = BogusCore.egl.getGL();

		// GL_TEXTURE_2D, GL_TEXTURE_SWIZZLE_RGBA
		gl.glTexParameteriv(3553, 36422, swizzleMask, 0);

		BogusCore.egl.disableTexture();

		return texture;
	}

	public Kuk(V2D pos, int depth, Kuk src)
	{
		// A copy reuses the source's texture, counter, pixelSkip and source data instead of
		// decoding again.
		this(pos, depth, src.pixelSkip, src.texture, src.userCount, src.src);
	}

	private Kuk(V2D pos, int depth, int pixelSkip, Tex texture, int[] userCount, Dicks.CompressedDick src)
	{
		super(pos, depth);

		assert pixelSkip > 0 : "Invalid pixelSkip "+pixelSkip;

		this.src = src;
		this.pixelSkip = pixelSkip;
		this.plank = TextureLib.tex("plank");

		// Each constructed Kuk counts once, and destroy undoes it.
		userCount[0] ++;
		this.userCount = userCount;

		this.texture = texture;
	}

	@Override
	public void destroy()
	{
		super.destroy();

		userCount[0] --;

		// The shared texture is freed only when the last Kuk using it is destroyed.
		if(userCount[0] == 0)
			texture.destroy(BogusCore.egl);
	}

	@Override
	public void render()
	{
		// mark the shape into the stencil buffer, then draw the plank only where it is marked
		BogusCore.egl.clearStencil(0);
		// The first pass writes only to the stencil buffer, not to colour.
		BogusCore.egl.setColorMask(false, false, false, false);

		BogusCore.egl.setStencilTestEnabled(true);
		BogusCore.egl.setStencilFunc(519, 1, 255); // GL_ALWAYS
		BogusCore.egl.setStencilOp(7680, 7680, 7681); // GL_KEEP, GL_KEEP, GL_REPLACE

		BogusCore.egl.setAlphaTestEnabled(true);
		// Because the swizzle copies red into alpha, pixels below 0.5 fail the alpha test and stay
		// out of the mask.
		BogusCore.egl.setAlphaTestThreshold(0.5f);

		drawTexture(texture, 0, pos, orientation, xScale, yScale, angle);

		BogusCore.egl.setColorMask(true, true, true, true);
		BogusCore.egl.setStencilFunc(514, 1, 255); // GL_EQUAL
		BogusCore.egl.setStencilOp(7680, 7680, 7680); // GL_KEEP

		// A null color leaves the current colour in place.
		if(color != null)
			BogusCore.egl.setColor(color);

		// The plank's scale follows the mask's 1/pixelSkip size; for example, xScale 1 with
		// pixelSkip 4 draws it at 0.5. src.plankId picks the plank frame.
		drawTexture(plank, src.plankId, pos, orientation, 2 * xScale / pixelSkip, 2 * yScale / pixelSkip, angle);

		BogusCore.egl.setAlphaTestEnabled(false);
		BogusCore.egl.setStencilTestEnabled(false);
	}
}
