/*
 * Creates, once per run, a 16x16 single-channel OpenGL texture from a fixed table of
 * ordered-dither thresholds, and exposes its id in DITHER_TEXTURE. The int table is narrowed to
 * bytes, then the static initializer uploads it through the GL object that BogusCore.egl supplies.
 * A GL context must therefore be usable the first time this class is touched. The texture samples
 * with nearest filtering and repeats in both directions, so it can tile over any surface.
 */
package mini.ads;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import java.nio.ByteBuffer;

public class Dither{
	// 16x16 ordered dither threshold values, uploaded as a single-channel texture
	private static final int[] DITHER_MATRIX_INT = new int[]{
			0, 192, 48, 240, 12, 204, 60, 252, 3, 195, 51, 243, 15, 207, 63, 255, 128, 64, 176, 112, 140, 76, 188, 124, 131, 67, 179, 115, 143, 79, 191, 127,
			32, 224, 16, 208, 44, 236, 28, 220, 35, 227, 19, 211, 47, 239, 31, 223, 160, 96, 144, 80, 172, 108, 156, 92, 163, 99, 147, 83, 175, 111, 159, 95,
			8, 200, 56, 248, 4, 196, 52, 244, 11, 203, 59, 251, 7, 199, 55, 247, 136, 72, 184, 120, 132, 68, 180, 116, 139, 75, 187, 123, 135, 71, 183, 119,
			40, 232, 24, 216, 36, 228, 20, 212, 43, 235, 27, 219, 39, 231, 23, 215, 168, 104, 152, 88, 164, 100, 148, 84, 171, 107, 155, 91, 167, 103, 151, 87,
			2, 194, 50, 242, 14, 206, 62, 254, 1, 193, 49, 241, 13, 205, 61, 253, 130, 66, 178, 114, 142, 78, 190, 126, 129, 65, 177, 113, 141, 77, 189, 125,
			34, 226, 18, 210, 46, 238, 30, 222, 33, 225, 17, 209, 45, 237, 29, 221, 162, 98, 146, 82, 174, 110, 158, 94, 161, 97, 145, 81, 173, 109, 157, 93,
			10, 202, 58, 250, 6, 198, 54, 246, 9, 201, 57, 249, 5, 197, 53, 245, 138, 74, 186, 122, 134, 70, 182, 118, 137, 73, 185, 121, 133, 69, 181, 117,
			42, 234, 26, 218, 38, 230, 22, 214, 41, 233, 25, 217, 37, 229, 21, 213, 170, 106, 154, 90, 166, 102, 150, 86, 169, 105, 153, 89, 165, 101, 149, 85
	};

	/**
	 * Must be declared above the static block: static fields initialize in text order, so the byte
	 * copy already exists when getDitherTexture wraps it.
	 */
	private static final byte[] DITHER_MATRIX_BYTE = toBytes(DITHER_MATRIX_INT);

	public static final int DITHER_TEXTURE;

	private static final byte[] toBytes(int[] ints){
		byte[] bytes = new byte[ints.length];
		for(int i = 0; i < ints.length; i++){
			// Values above 127 wrap to negative bytes, for example 192 becomes -64, but the upload
			// reads them as unsigned, so the texture still gets 192.
			bytes[i] = (byte)ints[i];
		}
		return bytes;
	}

	static{
		// Runs at class load, so the texture is created the first time any code reads
		// DITHER_TEXTURE.
		DITHER_TEXTURE = getDitherTexture();
	}

	private static int getDitherTexture(){
		GL3 gl = BogusCore.egl.getGL();
		int[] t = new int[1];
		gl.glGenTextures(1, t, 0);
		gl.glBindTexture(GL3.GL_TEXTURE_2D, t[0]);
		// glTexImage2D reads 16*16 = 256 one-byte texels from this buffer, which matches the table
		// length.
		ByteBuffer buf = ByteBuffer.wrap(DITHER_MATRIX_BYTE);
		gl.glTexImage2D(GL3.GL_TEXTURE_2D, 0, GL3.GL_RED, 16, 16, 0, GL3.GL_RED, GL3.GL_UNSIGNED_BYTE, buf);
		// Nearest filtering keeps each threshold exact instead of blending neighbouring entries.
		gl.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MIN_FILTER, GL3.GL_NEAREST);
		gl.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MAG_FILTER, GL3.GL_NEAREST);
		// Repeat wrapping lets texture coordinates beyond 1 tile the pattern.
		gl.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_WRAP_S, GL3.GL_REPEAT);
		gl.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_WRAP_T, GL3.GL_REPEAT);
		// Unbinds so later texture calls cannot change this texture by accident.
		gl.glBindTexture(GL3.GL_TEXTURE_2D, 0);
		return t[0];
	}
}
