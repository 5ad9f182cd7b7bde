/*
 * Loads an image file, scales it to a given width and height, and uploads the bytes as an RGB
 * texture registered in the texture library under a name built from the file's absolute path. A
 * missing file, or any error while loading, gives null instead of a texture.
 */
package mini.track.graphics;

import com.jogamp.opengl.GL;

import fenlanix.util.opengl.GlFormat;
import fenlanix.util.opengl.GlSizedInternalFormat;
import fenlanix.util.opengl.GlType;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import owg.util.opengl.EGL;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public final class BillboardTex {

	/**
	 * @param billboardFile The image file to load as the texture for the billboard.
	 * @param width         The width of the texture.
	 * @param height        The height of the texture.
	 * @return The created texture, or null if the file is missing or could not be loaded.
	 */
	public static Tex create(final EGL<? extends GL> egl, final File billboardFile, final int width, final int height) {

		if (!billboardFile.exists()) {
			return null;
		}

		try {
			final BufferedImage billboardBufferedImage = ImageIO.read(billboardFile);
			final byte[] data = rasterizeResizedBgr(billboardBufferedImage, width, height);
			final String texName = "Billboard " + billboardFile.getAbsolutePath();
			final Tex tex = new Tex(texName, new byte[][] { data }, new Point(), width, height, 1, 1, GlSizedInternalFormat.RGB8.value(), GlFormat.RGB.value, GlType.UNSIGNED_BYTE.value, false, true, true, false);

			tex.setRepeating(egl, false, false);

			// A texture already registered under this name is replaced, and the old one is
			// destroyed so it does not stay allocated; a stack trace is printed to report it.
			final Tex oldtex = TextureLib.put(tex);
			if (oldtex != null) {
				new Throwable("A texture was found with the name " + texName + ". Attempting to destroy it...").printStackTrace();
				oldtex.destroy(egl);
			}

			return tex;
		} catch (final Throwable e) {
			System.err.println("An error occurred while loading the billboard texture: " + billboardFile);
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] rasterizeResizedBgr(final BufferedImage bufferedImage, final int destinationWidth, final int destinationHeight) {
		final BufferedImage destinationBufferedImage = new BufferedImage(destinationWidth, destinationHeight, BufferedImage.TYPE_3BYTE_BGR);

		final Graphics g = destinationBufferedImage.createGraphics();
		g.drawImage(bufferedImage, 0, 0, destinationWidth, destinationHeight, null);
		g.dispose();

		bufferedImage.flush();

		final int bpp = 3;
		// The buffer holds three bytes per pixel, so 64x32 gives 6144 bytes, and the BGR raster
		// fills it row by row.
		final byte[] data = new byte[destinationWidth * destinationHeight * bpp];
		destinationBufferedImage.getRaster().getDataElements(0, 0, destinationWidth, destinationHeight, data);

		return data;
	}

	private BillboardTex() {
	}

}
