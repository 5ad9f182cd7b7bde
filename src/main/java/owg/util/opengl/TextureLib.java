/*
 * Loads image files into Tex objects and keeps them in a static map from name to Tex. loadDir
 * walks a directory tree and calls loadTexture, which parses frame counts and options from the
 * file name, slices the image into frames and registers the result through put. loadDirAsync runs
 * loadDir on a new thread and counts running loaders, and waitForLoaderThreads blocks on that
 * count. No GL upload happens here; Tex.tex does it later, for instance through
 * forceInitialization.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import owg.util.Calc;
import owg.util.editor2d.entity.SP;

/**
 * A global registry of textures by name, with a running total of their approximate memory. Access
 * is synchronized, since the async loaders write to it from other threads.
 */
public class TextureLib
{
	/**
	 * Shared instance of the processor below, which reduces a file name to the simpleName the
	 * texture is registered under.
	 */
	public static final TexNameStringProcessor texNameStringProcessorInstance = new TexNameStringProcessor();
	/**
	 * Regex for the same five extensions loadTexture accepts; Java regex matching is
	 * case-sensitive by default.
	 */
	public static final String texNameFilter = ".*\\.(jpg|jpeg|gif|png|bmp)";

	public static class TexNameStringProcessor implements SP.StringProcessor
	{
		@Override
		public String modify(String fileName)
		{
			// Any parse failure returns the file name unchanged, so callers always get a string.
			try
			{
				String strippedString = Calc.stripExtension(fileName);
				TextureParameters properties = TextureParameters.makeFromFileNameWithoutExtension(strippedString);
				return properties.simpleName;
			} catch(Exception e)
			{
			}
			return fileName;
		}
	}

	/**
	 * Sum of getApproxMemoryUsage over put calls, minus removed textures; only touched inside
	 * synchronized methods.
	 */
	private static long approxMemoryUsage = 0;
	
	/**
	 * Count of async directory loads in progress, also used as the monitor that
	 * waitForLoaderThreads waits on.
	 */
	private static AtomicInteger numLoaderThreads = new AtomicInteger(0);
	
	private static HashMap<String, Tex> textures = new HashMap<>();

	/**
	 * Recursive: subdirectories are loaded depth-first and their textures appended, and files that
	 * fail to load are skipped. A path that is not a directory returns an empty list.
	 */
	public static ArrayList<Tex> loadDir(File dir, boolean forcePOTS)
	{
		ArrayList<Tex> loaded = new ArrayList<>();
		System.out.print("Load graphics dir: " + dir + " ");
		if(dir.isDirectory())
		{
			for(File f : dir.listFiles())
			{
				if(f.isDirectory())
					loaded.addAll(loadDir(f, forcePOTS));
				else
				{
					Tex t = loadTexture(f, forcePOTS);
					if(t != null)
						loaded.add(t);
				}
			}
			System.out.println("Done");
			return loaded;
		}
		else
			return loaded;
	}
	
	public static Tex loadTexture(File file, boolean forcePOTS)
	{
		// Extension and name-parsing errors print a message and return null, but non-positive
		// frame counts parsed from the name throw.
		TextureParameters textureParameters;
		try
		{
			String fileName = file.getName();
			String extension = Calc.getExtension(file.getName());
			if(!(extension.equals("png") || extension.equals("gif") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("bmp")))
				throw new IllegalArgumentException("Texture file " + fileName + " does not have a valid extension!");
			
			String fileNameWithoutExtension = Calc.stripExtension(fileName);
			textureParameters = TextureParameters.makeFromFileNameWithoutExtension(fileNameWithoutExtension);
		} catch(Exception e)
		{
			System.err.println(e.getMessage());
			return null;
		}
		
		if(textureParameters.numXFrames <= 0)
			throw new RuntimeException("Invalid numXFrames for " + file.getName() + ": " + textureParameters.numXFrames);
		if(textureParameters.numYFrames <= 0)
			throw new RuntimeException("Invalid numYFrames for " + file.getName() + ": " + textureParameters.numYFrames);
		
		return loadTexture(file, textureParameters.numXFrames, textureParameters.numYFrames, textureParameters.premul, textureParameters.mipmap, forcePOTS, textureParameters.bilinearMin, textureParameters.bilinearMag, textureParameters.repeatType, textureParameters.anisotropy, textureParameters.compression, textureParameters.simpleName);
	}
	
	public static Tex loadTexture(File f, int numXFrames, int numYFrames, boolean premul, boolean mipmap, boolean forcePOTS, boolean bilinearMin, boolean bilinearMag, boolean anisotropy, TextureCompression compression, String simpleName)
	{
		// Same as the full overload with REPEAT_BOTH.
		return loadTexture(f, numXFrames, numYFrames, premul, mipmap, forcePOTS, bilinearMin, bilinearMag, Tex.REPEAT_BOTH, anisotropy, compression, simpleName);
	}
	
	public static Tex loadTexture(File f, int numXFrames, int numYFrames, boolean premul, boolean mipmap, boolean forcePOTS, boolean bilinearMin, boolean bilinearMag, byte repeatType, boolean anisotropy, TextureCompression compression, String simpleName)
	{
		try(InputStream stream = new FileInputStream(f))
		{
			Tex tex;
			
			BufferedImage bi = ImageIO.read(stream);
			if(bi == null)
			{
				System.err.println();
				System.err.println("Loading texture " + simpleName + " failed: unsupported image format");
				return null;
			}
			int imWidth = bi.getWidth();
			int imHeight = bi.getHeight();
			// Integer division: a 100 px wide image with 3 frames gives 33 px frames and leaves
			// the last column unused.
			int frameWidth = imWidth / numXFrames;
			int frameHeight = imHeight / numYFrames;
			
			System.out.print(simpleName + ' ');
			final int internalFormat, format, type;
			
			// S3TC compresses 4×4 blocks, so frames smaller than that fall back to NONE, which is
			// assigned inside the warning message.
			if(compression != TextureCompression.NONE && (frameWidth < 4 || frameHeight < 4))
			{
				System.err.println("Warning: TextureCompression " + compression + " is incompatible with frame size ( " + frameWidth + ", " + frameHeight + " ), using TextureCompression " + (compression = TextureCompression.NONE));
			}
			
			// Only 3-byte BGR and 4-byte ABGR images are read directly; any other type is redrawn
			// into 4-byte ABGR so that each pixel is four bytes.
			if(bi.getType() == BufferedImage.TYPE_3BYTE_BGR)
			{
				internalFormat = compression.internalFormatRgb;
				format = GL.GL_RGB;
				type = GL.GL_UNSIGNED_BYTE;
			}
			else if(bi.getType() == BufferedImage.TYPE_4BYTE_ABGR)
			{
				internalFormat = compression.internalFormatRgba;
				format = GL.GL_RGBA;
				type = GL.GL_UNSIGNED_BYTE;
			}
			else
			{
				BufferedImage old = bi;
				bi = new BufferedImage(old.getWidth(), old.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
				Graphics g = bi.createGraphics();
				g.drawImage(old, 0, 0, null);
				g.dispose();
				old.flush();
				internalFormat = compression.internalFormatRgba;
				format = GL.GL_RGBA;
				type = GL.GL_UNSIGNED_BYTE;
				System.out.print("--" + Calc.getBufferedImageTypeString(old.getType()) + "->RGBA8 ");
			}
			final int texWidth, texHeight;
			final float xMult;
			final float yMult;
			if(mipmap)
			{
				// Mipmapped textures are uploaded at frame size, so no multiplier is needed.
				xMult = yMult = 1f;
				texWidth = frameWidth;
				texHeight = frameHeight;
				System.out.print("->mipmaps ");
			}
			else if(forcePOTS)
			{
				// Frames are padded to the next power of two, e.g. 100×60 becomes 128×64 with
				// multipliers 0.78125 and 0.9375.
				texWidth = GLBuffers.getNextPowerOf2(frameWidth);
				texHeight = GLBuffers.getNextPowerOf2(frameHeight);
				xMult = (float) frameWidth / texWidth;
				yMult = (float) frameHeight / texHeight;
			}
			else
			{
				xMult = yMult = 1f;
				texWidth = frameWidth;
				texHeight = frameHeight;
			}
			// Frames are stored row by row: in a 4×2 sheet the frame in column 1, row 1 gets index
			// 5.
			byte[][] data = new byte[numXFrames * numYFrames][];
			
			int currentImage = 0;
			final int bpp = GLBuffers.bytesPerPixel(format, type);
			
			for(int y=0; y<numYFrames; y++)
			{
				for(int x=0; x<numXFrames; x++)
				{
					data[currentImage] = new byte[frameWidth * frameHeight * bpp];
					byte[] bytes = data[currentImage];
					// Copies the frame's rectangle as raw bytes, bpp per pixel.
					bi.getRaster().getDataElements(x * frameWidth, y * frameHeight, frameWidth, frameHeight, bytes);
					
					if(premul)
					{
						// Premultiplying needs four bytes per pixel with alpha last; e.g. a value
						// of 200 with alpha 128 becomes 200*128/255 = 100.
						if(bpp == 4)
						{
							for(int i=0; i<bytes.length; i+=4)
							{
								int a = 0xFF & bytes[i + 3];
								bytes[i + 0] = (byte) (((int) 0xFF & bytes[i + 0]) * a / 255);
								bytes[i + 1] = (byte) (((int) 0xFF & bytes[i + 1]) * a / 255);
								bytes[i + 2] = (byte) (((int) 0xFF & bytes[i + 2]) * a / 255);
							}
						}
						else
						{
							System.err.println();
							System.err.println("Warning: Cannot premultiply " + f + " because it does not have an alpha channel...");
						}
					}
					currentImage++;
				}
			}
			bi.flush();
			bi = null;
			
			tex = new Tex(simpleName, data, new Point(), frameWidth, frameHeight, xMult, yMult, internalFormat, format, type, mipmap, bilinearMin, bilinearMag, repeatType, anisotropy);						
			// Registering under an existing name replaces the old entry. The old texture is then
			// destroyed on the thread of its own EGL, since the async loaders hold no GL context.
			Tex old = TextureLib.put(tex);
			if(old != null)
			{
				System.err.println();
				System.err.println("Warning: Texture " + old.name + " was replaced without being destroyed first! Attempting to destroy it.");
				// Captured so the queued destroy uses the EGL the old texture was uploaded with.
				final EGL<?> oldEGL = old.egl;
				if(oldEGL != null)
					oldEGL.invokeLater(() -> old.destroy(oldEGL));
			}
			return tex;
		}
		catch(IOException exc)
		{
			System.err.println();
			System.err.println("Loading texture " + simpleName + " failed miserably");
			exc.printStackTrace();
			return null;
		}
	}

	public static int getNumLoaderThreads()
	{
		return numLoaderThreads.get();
	}
	
	/**
	 * Blocks until the count reaches zero. The count is checked again inside the lock because
	 * loaders notify under that same lock, so a decrement between the outer check and wait cannot
	 * be missed. An interrupt is printed and the wait goes on.
	 */
	public static void waitForLoaderThreads()
	{
		while(numLoaderThreads.get() > 0)
		{
			synchronized(numLoaderThreads)
			{
				if(numLoaderThreads.get() != 0)
				{
					try
					{
						numLoaderThreads.wait();
					}
					catch (InterruptedException e)
					{
						System.err.println("Unexpected interrupt in audio system");
						e.printStackTrace();
					}
				}
				else
				{
					break;
				}
			}
		}
	}
	
	public static void loadDirAsync(final File dir, final TexLoadDirListener l, final boolean forcePOTS)
	{
		// The count rises before the directory check so waitForLoaderThreads sees the load at
		// once; l may be null and is called on the loader thread.
		final int numLoaders = numLoaderThreads.incrementAndGet();
		System.out.println("Load texture dir asynchronous: " + dir + " ... # loader threads is now: " + numLoaders + "... ");
		if(dir.isDirectory())
		{
			Thread t = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						final ArrayList<Tex> textures = loadDir(dir, forcePOTS);
						if(l != null)
						{
							l.texturesLoaded(textures);
						}
					}
					finally
					{
						// Decremented after the listener returns, or after an exception in loading
						// or in the listener, so waitForLoaderThreads() does not block forever.
						final int numLoaders = numLoaderThreads.decrementAndGet();
						System.out.println("Texture dir loading complete: " + dir + " # loader threads is now: " + numLoaders);
						
						synchronized(numLoaderThreads)
						{
							numLoaderThreads.notifyAll();
						}
					}
				}
			};
			t.start();
		}
		else
		{
			System.err.println(dir + " is not a directory!");
			// No loader thread is started, so release the count taken above
			numLoaderThreads.decrementAndGet();
			synchronized(numLoaderThreads)
			{
				numLoaderThreads.notifyAll();
			}
		}
	}
	
	/**
	 * Adds the new texture's memory and returns the entry it replaced, or null.
	 */
	public static synchronized Tex put(Tex tex)
	{
		approxMemoryUsage += tex.getApproxMemoryUsage();
		return textures.put(tex.name, tex);
	}

	/**
	 * A missing name prints a stack trace and returns null.
	 */
	public static synchronized Tex tex(String textureName)
	{
		Tex t = textures.get(textureName);
		
		if(t == null)
		{
			new Throwable("Warning: Texture " + textureName + " not found!").printStackTrace();
		}
		return t;
	}

	public static synchronized boolean texExists(String textureName)
	{
		return textures.containsKey(textureName);
	}
	
	protected static synchronized void removeTexture(Tex tex)
	{
		// Removes only if this exact object is registered under its name, so destroying a replaced
		// texture leaves its successor registered.
		if(tex != textures.get(tex.name))
			return;
		
		textures.remove(tex.name);
		approxMemoryUsage -= tex.getApproxMemoryUsage();
	}
	
	public static synchronized long getApproxMemoryUsage()
	{
		return approxMemoryUsage;
	}
	
	/**
	 * Uploads every registered texture with egl; textures already uploaded return at once from
	 * tex().
	 */
	public static synchronized void forceInitialization(EGL<?> egl)
	{
		for(Tex t : textures.values())
			t.tex(egl, 0);
	}
}
