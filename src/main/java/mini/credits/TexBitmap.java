/*
 * Exposes one subimage of a texture as a collision bitmap, where a pixel counts as set when the
 * fourth byte of its four-byte group is nonzero.
 */
package mini.credits;

import owg.util.collision.Bitmap;
import owg.util.opengl.Tex;

public class TexBitmap implements Bitmap {

	private final Tex tex;
	public int subimage;

	public TexBitmap(Tex tex, int subimage) {
		this.tex = tex;
		this.subimage = subimage;
	}

	@Override
	public int getWidth() {
		return tex.width;
	}

	@Override
	public int getHeight() {
		return tex.height;
	}

	@Override
	public boolean getBit(int i) {
		// i is a linear pixel index (x + y * width) and is not range-checked here.
		return tex.data[subimage][i * 4 + 3] != 0;
	}

	@Override
	public boolean getBit(int x, int y) {
		// Coordinates outside the texture read as unset; for example, (width, 0) returns false.
		if (x < 0 | y < 0 | x >= tex.width | y >= tex.height)
			return false;

		return tex.data[subimage][(x + y * tex.width) * 4 + 3] != 0;
	}
}
