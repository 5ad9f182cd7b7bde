/*
 * Holds the pixel data of one or more equally sized frames and turns it into OpenGL 2D textures on
 * first use. tex() generates one GL texture per frame the first time it is called and records the
 * EGL it used. setFiltering, setRepeating and update then change or refresh those textures, and
 * destroy or finalize delete them. Filtering, wrap mode and padding multipliers are kept in fields
 * so tex() can apply them at upload time, and TextureLib keeps instances by name until destroy
 * unregisters them.
 */
package owg.util.opengl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.Point;
import java.nio.ByteBuffer;

import owg.util.euclidian.Compass;

public class Tex
{
	/**
	 * Repeat types are bit flags: 1 repeats horizontally (S), 2 vertically (T), and REPEAT_BOTH is
	 * their union, which tex() tests with & REPEAT_H and & REPEAT_V.
	 */
	public static final byte REPEAT_NONE = 0;
	public static final byte REPEAT_H = 1;
	public static final byte REPEAT_V = 2;
	public static final byte REPEAT_BOTH = 3;
	
	/**
	 * Null until tex() uploads and set back to null by destroy and finalize; volatile because
	 * loader threads and the finalizer read it.
	 */
	public volatile EGL<?> egl;
	/**
	 * One array per frame, each width*height*bytesPerPixel bytes in format and dataType; update
	 * re-reads it, so edits reach GL only through update.
	 */
	public final byte[][] data;
	/**
	 * GL texture names parallel to data, filled by glGenTextures in tex().
	 */
	private final int[] tex;
	
	public final boolean mipmap;
	public final boolean anisotropy;
	protected boolean bilinearMag;
	protected boolean bilinearMin;
	protected byte repeatType;
	
	public final Point origin;
	public final short length;
	public final String name;
	public final int width;
	public final int height;
	/**
	 * Fraction of the allocated texture that the frame covers; below 1 only when the frame was
	 * padded to a power of two, e.g. 100 px wide in 128 gives 0.78125.
	 */
	public final float xMult;
	public final float yMult;
	public final int internalFormat;
	public final int format;
	public final int dataType;
	
	public Tex(String name, byte[][] data, Point origin, int width, int height, float xMult, float yMult, int glInternalFormat, int glFormat, int glType, boolean mipmap, boolean minFilter, boolean magFilter, boolean anisotropy)
	{
		this(name, data, origin, width, height, xMult, yMult, glInternalFormat, glFormat, glType, mipmap, minFilter, magFilter, REPEAT_BOTH, anisotropy);
	}
	public Tex(String name, byte[][] data, Point origin, int width, int height, float xMult, float yMult, int glInternalFormat, int glFormat, int glType, boolean mipmap, boolean minFilter, boolean magFilter, byte repeatType, boolean anisotropy)
	{
		// The data array is kept as given, and length is its frame count as a short.
		tex = new int[data.length];
		this.xMult = xMult;
		this.yMult = yMult;
		this.data = data;
		this.origin = origin;
		this.name = name;
		this.width = width;
		this.height = height;
		this.internalFormat = glInternalFormat;
		this.format = glFormat;
		this.dataType = glType;
		this.mipmap = mipmap;
		this.bilinearMin = minFilter;
		this.bilinearMag = magFilter;
		this.repeatType = repeatType;
		this.anisotropy = anisotropy;
		this.length = (short) data.length;
		this.egl = null;
		
		// noNulls runs only when assertions are enabled.
		assert noNulls(data) : "Nulls in texture array not permitted: " + name;
	}
	
	/**
	 * Prints the index of the first null and returns false; a null array also returns false.
	 */
	private static boolean noNulls(Object[] data)
	{
		if(data == null)
		{
			System.err.println("Warning: Array is null.");
			return false;
		}
		for(int i=0; i<data.length; i++)
		{
			if(data[i] == null)
			{
				System.err.println("Warning: Null at position: " + i);
				return false;
			}
		}
		return true;
	}

	public boolean getBilinearMin()
	{
		return bilinearMin;
	}
	
	public boolean getBilinearMag()
	{
		return bilinearMag;
	}

	/**
	 * Stores the flags, then binds each frame in turn to set plain LINEAR or NEAREST filters and
	 * unbinds; the mipmap variants that tex() picks are not used here.
	 */
	public void setFiltering(EGL<?> egl, boolean bilinearMin, boolean bilinearMag)
	{
		this.bilinearMin = bilinearMin;
		this.bilinearMag = bilinearMag;
		
		for(int i=0; i<tex.length; i++)
		{
			egl.enableTexture2D(this, i);
			egl.gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, bilinearMin ? GL.GL_LINEAR : GL.GL_NEAREST);
			egl.gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, bilinearMag ? GL.GL_LINEAR : GL.GL_NEAREST);
		}
		egl.disableTexture();
	}

	public byte getRepeating()
	{
		return repeatType;
	}
	
	public void setRepeating(EGL<?> egl, boolean sRepeat, boolean tRepeat)
	{
		// Encodes the two flags as a repeat type, e.g. sRepeat alone gives REPEAT_H (1); an
		// unchanged type returns before any GL call.
		byte type = sRepeat ? (tRepeat ? REPEAT_BOTH : REPEAT_H) : (tRepeat ? REPEAT_V : REPEAT_NONE);
		
		if(type == repeatType)
		{
			return;
		}
		
		// A multiplier other than 1 means the frame sits inside a larger power-of-two texture, so
		// repeating would wrap over the padding rather than the frame.
		if(xMult != 1f && sRepeat)
		{
			System.err.println("WARNING: Unsafe to h-repeat a NPOT Texture: " + name);
		}
		
		if(yMult != 1f && tRepeat)
		{
			System.err.println("WARNING: Unsafe to v-repeat a NPOT Texture: " + name);
		}
		
		repeatType = type;
		
		for(int i=0; i<tex.length; i++)
		{
			egl.enableTexture2D(this, i);
			egl.gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, sRepeat ? GL.GL_REPEAT : GL.GL_CLAMP_TO_EDGE);
			egl.gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, tRepeat ? GL.GL_REPEAT : GL.GL_CLAMP_TO_EDGE);
		}
		egl.disableTexture();
	}
	
	/**
	 * Uploads every frame on the first call with any EGL and returns the GL name of the given
	 * frame; later calls go straight to the lookup. Attribs are pushed and popped around the
	 * upload, and this.egl is set only after all frames are done.
	 */
	public int tex(EGL<?> egl, int index)
	{
		if(this.egl == null)
		{
			egl.pushAttribs(2L);
			egl.disableTexture();
			GL gl = egl.gl;
			gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1); // NPOT texture width support
			gl.glGenTextures(length, tex, 0);
			
			for(int i=0; i<length; i++)
			{
				ByteBuffer buf = ByteBuffer.wrap(data[i]);
				gl.glBindTexture(GL.GL_TEXTURE_2D, tex[i]);
				// FIXME: MinFilter?
				if(mipmap)
				{
					// GL2 contexts build mipmaps through GLU; other profiles upload level 0 and
					// let GL generate the rest.
					if(gl.isGL2())
						egl.getGLU().gluBuild2DMipmaps(GL.GL_TEXTURE_2D, internalFormat, width, height, format, dataType, buf);
					else
					{
						gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, dataType, buf);
						gl.glGenerateMipmap(GL.GL_TEXTURE_2D);
					}
				}
				else
				{
					// Padded uploads allocate a zero-filled power-of-two texture, then write the
					// frame at offset 0,0 with glTexSubImage2D.
					if(xMult == 1f && yMult == 1f)
						gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, dataType, buf);
					else
					{
						int texWidth = GLBuffers.getNextPowerOf2(width);
						int texHeight = GLBuffers.getNextPowerOf2(height);
						gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, internalFormat, texWidth, texHeight, 0, format, dataType, Buffers.newDirectByteBuffer(texWidth * texHeight * getBytesPerPixel()));
						
						int w, h;
						// Compressed formats encode 4×4 blocks, so the sub-image is grown to
						// multiples of four by repeating edge pixels; e.g. a 6×5 frame becomes
						// 8×8.
						if(TextureCompression.isCompressedInternalFormat(internalFormat) && (width % 4 != 0 || height % 4 != 0))
						{
							int wm = (width % 4);
							int hm = (height % 4);
							
							w = wm == 0 ? width : width + 4 - wm;
							h = hm == 0 ? height : height + 4 - hm;
							
							int bpp = getBytesPerPixel();
							byte[] wPad = new byte[(w - width) * bpp];
							ByteBuffer alt = Buffers.newDirectByteBuffer(w * h * bpp);
							
							for(int y=0; y<height; y++)
							{
								alt.put(data[i], y * width * bpp, width * bpp);
								// wPad gets one copy of the row's last pixel per padding column.
								for(int x=0; x<wPad.length; x++)
								{
									wPad[x] = data[i][(y+1) * width * bpp - bpp + (x % bpp)];
								}
								alt.put(wPad);
							}
							// Extra rows repeat the last source row and reuse the padding built
							// from it.
							for(int y=height; y<h; y++)
							{
								alt.put(data[i], (height-1) * width * bpp, width * bpp);
								alt.put(wPad);
							}
							
							alt.rewind();
							buf = alt;
						}
						else
						{
							w = width;
							h = height;
						}
						
						gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0, 0, w, h, format, dataType, buf);
					}
				}
				
				// The min filter is set after the upload so that it matches whether mipmaps exist.
				if(mipmap)
					gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, bilinearMin ? GL.GL_LINEAR_MIPMAP_LINEAR : GL.GL_NEAREST_MIPMAP_NEAREST);
				else
					gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, bilinearMin ? GL.GL_LINEAR : GL.GL_NEAREST);
				gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, bilinearMag ? GL.GL_LINEAR : GL.GL_NEAREST);
				// Anisotropy is applied only when requested and the EGL reports a positive
				// maximum.
				if(anisotropy && egl.maxAnisotropy > 0)
				{
					gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAX_ANISOTROPY_EXT, egl.maxAnisotropy);
				}
				// New textures start with the wrap mode given by repeatType, so getRepeating()
				// matches GL state.
				gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, (repeatType & REPEAT_H) != 0 ? GL.GL_REPEAT : GL.GL_CLAMP_TO_EDGE);
				gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, (repeatType & REPEAT_V) != 0 ? GL.GL_REPEAT : GL.GL_CLAMP_TO_EDGE);
			}
			
			gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
			this.egl = egl;
			egl.popAttribs();
		}
		return tex[index];
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Offsets the stored origin by the orientation's dx and dy scaled by the frame size and
	 * truncated to int; e.g. width 32 and dx 0.5 add 16 to origin.x.
	 */
	public Point getOrigin(Compass orientation)
	{
		int x = (int) (getWidth() * orientation.dx);
		int y = (int) (getHeight() * orientation.dy);
		return new Point(x + origin.x, y + origin.y);
	}

	@Override
	public String toString()
	{
		return name;
	}
	
	/**
	 * Re-sends data into the existing textures at frame size and does nothing before the first
	 * tex(); the EGL must be the one that uploaded them.
	 */
	public void update(EGL<?> egl)
	{
		if(this.egl == null)
			return;
		
		assert egl == this.egl : "EGL mismatch ( " + egl + ", " + this.egl + ")";
		
		GL gl = egl.gl;
		gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1); // NPOT texture width support
		
		for(int i=0; i<length; i++)
		{
			ByteBuffer buf = ByteBuffer.wrap(data[i]);
			egl.enableTexture(GL.GL_TEXTURE_2D, 0, tex[i], width, height, 1);
			
			if(mipmap)
			{
				if(gl.isGL2()) // TODO: gl.isGLES1() => !isGL2
					egl.getGLU().gluBuild2DMipmaps(GL.GL_TEXTURE_2D, internalFormat, width, height, format, dataType, buf);
				else
				{
					gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0, 0, width, height, format, dataType, buf);
					gl.glGenerateMipmap(GL.GL_TEXTURE_2D);
				}
			}
			else
				gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0, 0, width, height, format, dataType, buf);
		}
		egl.disableTexture(0);
	}
	
	/**
	 * Unregisters from TextureLib even if never uploaded, then deletes the GL textures; with egl
	 * cleared, a later tex() would upload again.
	 */
	public void destroy(EGL<?> egl)
	{
		TextureLib.removeTexture(this);
		
		if(this.egl == null)
			return;
		
		assert egl == this.egl : "EGL mismatch ( " + egl + ", " + this.egl + ")";
		
		egl.deleteTextures(tex.length, tex, 0);
		this.egl = null;
	}
	
	/**
	 * Identity equality; hashCode uses the name, so equal objects always share a hash.
	 */
	@Override
	public boolean equals(Object other)
	{
		if(this == other)
			return true;
		else
			return false;
	}
	
	@Override
	public int hashCode()
	{
		return name.hashCode();
	}
	
	/**
	 * Counts frame size, not padded size: 64×64 RGBA with 2 frames gives 64*64*4*2 = 32768 bytes.
	 */
	public long getApproxMemoryUsage()
	{
		return width * height * getBytesPerPixel() * length;
	}

	public int getBytesPerPixel()
	{
		return GLBuffers.bytesPerPixel(format, dataType);
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// Runs on the finalizer thread, which holds no GL context, so deletion is queued on the
		// EGL with the GL, name and array captured first; clearing egl keeps it to one queue per
		// object.
		if(egl != null)
		{
			final String name = this.name;
			final GL gl = egl.gl;
			final int[] t = tex;
			egl.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					for(int i=0; i<t.length; i++)
					{
						assert gl.glIsTexture(t[i]) : name + " was finalized with an invalid texture " + t[i] + " at index " + i + "!";
					}
					gl.glDeleteTextures(t.length, t, 0);
				}
			});
			egl = null;
		}
	};
}
