package owg.util.opengl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import owg.util.Calc;

/**
 * Loads and caches Wavefront .mtl files. Each file is read once; its materials are shared until
 * clear() is called.
 */
public class Mtllib
{
	/**
	 * Keyed by File, so two different paths to one file load it twice.
	 */
	private static final HashMap<File, LinkedHashMap<String, Material>> libs = new HashMap<>();

	public static void clear()
	{
		libs.clear();
	}

	/**
	 * The part of the line from start on, without a trailing # comment and surrounding
	 * whitespace.
	 */
	public static String strip(String line, int start)
	{
		line = line.substring(start);
		// Everything from the first '#' is dropped, including a '#' inside a file name.
		int comment = line.indexOf('#');
		if(comment != -1)
			line = line.substring(0, comment);
		return line.trim();
	}

	/**
	 * The materials of the file, in file order, loading it on first use. An unreadable file gives
	 * no materials.
	 */
	public static LinkedHashMap<String, Material> get(File file)
	{
		if(file == null)
			return new LinkedHashMap<>();
		LinkedHashMap<String, Material> lib = libs.get(file);
		if(lib == null)
		{
			lib = load(file);
			// A file that failed is cached too, with whatever was read before the error, and is
			// not read again until clear().
			libs.put(file, lib);
		}
		return lib;
	}

	/**
	 * Null when the file does not define the material.
	 */
	public static Material getMaterial(File file, String name)
	{
		return get(file).get(name);
	}

	public static void loadDir(File dir)
	{
		File[] files = dir.listFiles();
		if(files == null)
		{
			// listFiles gives null when dir does not exist or is not a directory.
			System.err.println("Warning: Material directory " + dir + " not found");
			return;
		}
		for(File f : files)
		{
			if(f.isDirectory())
				loadDir(f);
			else if(f.getName().toLowerCase().endsWith(".mtl"))
				get(f);
		}
	}

	private static LinkedHashMap<String, Material> load(File file)
	{
		LinkedHashMap<String, Material> lib = new LinkedHashMap<>();
		try(BufferedReader br = new BufferedReader(new FileReader(file)))
		{
			Material m = null;
			String line;
			while((line = br.readLine()) != null)
			{
				line = strip(line, 0);
				if(line.isEmpty())
					continue;
				// The key is the first word; the rest, trimmed, is its value, so names may hold
				// spaces.
				int sp = line.indexOf(' ');
				String key = sp == -1 ? line : line.substring(0, sp);
				String rest = sp == -1 ? "" : line.substring(sp + 1).trim();
				// Lines before the first newmtl are ignored. Tr is the inverse of d, and whichever
				// comes last sets alpha. An unparsable number stops reading the file but keeps the
				// materials read so far.
				if(key.equals("newmtl"))
				{
					// Defaults: white ambient and diffuse, black specular, shininess 0, opaque.
					m = new Material(file, rest, 0, ColorF.WHITE, ColorF.WHITE, ColorF.BLACK, 1, null);
					lib.put(rest, m);
				}
				else if(m == null)
					continue;
				else if(key.equals("Kd"))
					m.diffuseColor = color(rest);
				else if(key.equals("Ka"))
					m.ambientColor = color(rest);
				else if(key.equals("Ks"))
					m.specularColor = color(rest);
				else if(key.equals("Ns"))
					m.shininess = Float.parseFloat(rest);
				else if(key.equals("d"))
					m.alpha = Float.parseFloat(rest);
				else if(key.equals("Tr"))
					m.alpha = 1 - Float.parseFloat(rest);
				else if(key.equals("map_Kd"))
				{
					m.diffuseTex = texture(file, rest);
					// A map that is not found leaves no texture and no override.
					m.textureOverride = m.diffuseTex != null;
				}
			}
		}
		catch(IOException | RuntimeException e)
		{
			System.err.println("Warning: Could not read material library " + file + ": " + e);
		}
		return lib;
	}

	private static ColorF color(String s)
	{
		float[] c = Calc.getFloatArray(s);
		// Only the first three numbers are used; alpha comes from d or Tr.
		return new ColorF(c[0], c[1], c[2], 1f);
	}

	/**
	 * A map is found among the loaded textures by its simple name; failing that it is loaded from
	 * beside the .mtl file.
	 */
	private static Tex texture(File mtlFile, String path)
	{
		// Options such as "-s 1 1 1" come before the file name, which is the last token.
		String[] tokens = path.split("\\s+");
		// Backslashes become slashes so Windows paths also yield the file name. Directories are
		// dropped, so "-s 1 1 1 tex\\wood.png" looks for "wood.png".
		String fileName = new File(tokens[tokens.length - 1].replace('\\', '/')).getName();
		String simpleName = TextureLib.texNameStringProcessorInstance.modify(fileName);
		if(TextureLib.texExists(simpleName))
			return TextureLib.tex(simpleName);
		File f = new File(mtlFile.getParentFile(), fileName);
		if(f.exists())
			return TextureLib.loadTexture(f, false);
		System.err.println("Warning: Texture " + fileName + " of " + mtlFile + " not found");
		return null;
	}
}
