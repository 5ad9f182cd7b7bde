/*
 * Maps each compression choice to the GL internal formats used for RGB and RGBA source images,
 * with NONE giving plain 8-bit formats. isCompressedInternalFormat tells Tex whether a padded
 * upload must grow to multiples of four.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL;

public enum TextureCompression
{
	NONE(GL.GL_RGB8, GL.GL_RGBA8),
	DXT1(GL.GL_COMPRESSED_RGB_S3TC_DXT1_EXT, GL.GL_COMPRESSED_RGBA_S3TC_DXT1_EXT),
	/**
	 * DXT3 and DXT5 use the DXT1 format for RGB images; only their RGBA formats differ.
	 */
	DXT3(GL.GL_COMPRESSED_RGB_S3TC_DXT1_EXT, GL.GL_COMPRESSED_RGBA_S3TC_DXT3_EXT),
	DXT5(GL.GL_COMPRESSED_RGB_S3TC_DXT1_EXT, GL.GL_COMPRESSED_RGBA_S3TC_DXT5_EXT);
	
	public final int internalFormatRgb;
	public final int internalFormatRgba;
	
	private TextureCompression(int rgb, int rgba)
	{
		internalFormatRgb = rgb;
		internalFormatRgba = rgba;
	}

	public static boolean isCompressedInternalFormat(int glInternalFormat)
	{
		switch(glInternalFormat)
		{
			case GL.GL_COMPRESSED_RGB_S3TC_DXT1_EXT:
			case GL.GL_COMPRESSED_RGBA_S3TC_DXT1_EXT:
			case GL.GL_COMPRESSED_RGBA_S3TC_DXT3_EXT:
			case GL.GL_COMPRESSED_RGBA_S3TC_DXT5_EXT:
				return true;
			default:
				return false;
		}
	}
}
