/*
 * Wraps a loaded texture with x and y scale factors taken from its file name, so a piece can be
 * drawn at a chosen aspect ratio whatever the image's pixel size. render then draws it centred on
 * the current origin at a given size.
 */
package mini.collage;

import bogus.core.BogusCore;

import java.io.File;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureCompression;
import owg.util.opengl.TextureLib;

import world.Global;

public class ScaledTex
{
	
	public final Tex tex;
	public final float xscale;
	public final float yscale;
	
	@Override
	public String toString()
	{
		return "scale: (" + xscale + ", " + yscale + ") ";
	}
	
	public ScaledTex(Tex tex, float xscale, float yscale)
	{
		this.tex = tex;
		this.xscale = xscale;
		this.yscale = yscale;
	}
	
	ScaledTex(final File f, final String named, final boolean pixel, final boolean premul)
	{
		final String fname = f.getName();
		// Only the part before the first dot is parsed, either as name_width_height or as a bare
		// name.
		final String name = fname.substring(0, fname.indexOf('.'));
		// The pixel flag flips four of the loader flags together.
		Global.addContentSprite(tex = TextureLib.loadTexture(f, 1, 1, premul, !pixel, true, !pixel, !pixel, false, TextureCompression.NONE, named));
		tex.setRepeating(BogusCore.egl, false, false);
		String[] split = name.split("_");
		// A bare name gives scale 1 on both axes, so render draws it square.
		if (split.length == 1) {
			xscale = 1;
			yscale = 1;
			return;
		}
		assert split.length == 3;
		final int desiredWidth = Integer.parseInt(split[1]);
		final int desiredHeight = Integer.parseInt(split[2]); 
		// The longer side becomes 1. For example, a 100x100 image named a_16_9 gives width 177.8,
		// so xscale is 1 and yscale is 0.5625.
		final float desiredRatio = desiredWidth / (float)desiredHeight;
		final float texRatio = tex.width / (float)tex.height;
		final float width = tex.width * (desiredRatio / texRatio);
		final float max = Math.max(width, tex.height);
		xscale = width / max;
		yscale = tex.height / max;
	}
	
	public void render(final MatrixStack mv, final float scale)
	{
		BogusCore.egl.enableTexture2D(tex, 0);
		mv.scalef(xscale * scale, yscale * scale, 1);
		// Applied after scaling, so the shift is half the scaled width and height.
		mv.translatef(-0.5f, -0.5f, 0);
		BogusCore.egl.nwSquare.render();
	}
	
}
