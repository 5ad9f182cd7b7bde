/*
 * Holds process-wide paths and the content registry for the currently loaded world. contentLoad
 * unloads the previous content, points contentDirectory at the new world's folder, creates missing
 * sprites and sounds subfolders, and starts the loaders. The loader callbacks register their
 * results through the synchronized add methods. contentRelative and getCurrentMusicDirectory
 * depend on contentDirectory, so they work only after contentLoad has run. isLoading reports
 * whether either loader still has threads.
 */
package world;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.WorldImpl;
import bogus.main.BogusMkII;
import bogus.settings.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import owg.util.ClassPathStream;
import owg.util.NamedInputStream;
import owg.util.ProjectRelativeStream;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Global
{
	/**
	 * Textures for the current world, which contentUnload destroys and clears; they are guarded by
	 * the class lock shared by the synchronized methods.
	 */
	private static final ArrayList<Tex> contentSprite = new ArrayList<Tex>();
	private static final ArrayList<String> contentAudio = new ArrayList<String>();
	
	public static File contentDirectory;
	
	public static final File SETTINGS = Global.fileRelative("settings/settings.txt");
	
	/**
	 * This is created during class initialization, and a verifyDirectory failure there surfaces as
	 * an ExceptionInInitializerError.
	 */
	public static final File SAVE_DIRECTORY = fileRelativeMkDirs("save");
	
	public static final File SAVEFILE = new File(Global.SAVE_DIRECTORY, "savev3.bogus");
	
	public static synchronized void contentUnload()
	{
		for(Tex s : contentSprite)
			s.destroy(BogusCore.egl);
		contentSprite.clear();
		
		// Only names that Audio still knows are deleted, so a sound that was already removed is
		// skipped.
		for(String s : contentAudio)
			if(Audio.exists(s))
				Audio.delete(s);
		contentAudio.clear();
	}
	
	public static String[] getContentAudioArray()
	{
		return contentAudio.toArray(new String[0]);
	}
	
	public static synchronized void addContentSprite(Tex tex)
	{
		contentSprite.add(tex);
	}
	
	public static synchronized void addContentSprites(Collection<Tex> tex)
	{
		contentSprite.addAll(tex);
	}
	
	public static synchronized void addContentAudio(String soundName)
	{
		contentAudio.add(soundName);
	}
	
	public static synchronized void addContentAudio(Collection<String> soundNames)
	{
		contentAudio.addAll(soundNames);
	}
	
	/**
	 * @param w the world to get the resources of
	 * @return a source file corresponding to the resources given the world
	 */
	public static File computeContentDirectory(WorldImpl w)
	{
		return fileRelative("res/content/" + w.getContentTarget());
	}
	
	public static File getCurrentMusicDirectory()
	{
		if(World.current == null)
			throw new RuntimeException("Cannot get the current music directory when World.current is null!");
		
		File musicDirectory = Global.contentRelative("music");
		
		if(!musicDirectory.exists())
			musicDirectory.mkdirs();
		
		// mkdirs can fail, or a plain file may already hold the name, so this second check is
		// needed.
		if(!musicDirectory.isDirectory())
			throw new RuntimeException("The file " + musicDirectory + " is not a directory!");
		
		return musicDirectory;
	}
	
	public static void contentLoad(WorldImpl w, boolean block)
	{
		System.gc();
		
		// This runs before the unload and before contentDirectory changes, so contentRelative
		// still resolves against the previous world during the call.
		w.onContentLoad();
		
		Global.contentUnload();
		
		contentDirectory = computeContentDirectory(w);
		
		File spritesDir = Global.contentRelative("sprites");
		if(!spritesDir.exists())
		{
			System.err.println(spritesDir + " does not exist, creating it.");
			spritesDir.mkdirs();
		}
		// The callback adds the textures to the registry so the next contentUnload can destroy
		// them.
		TextureLib.loadDirAsync(spritesDir, (textures) -> Global.addContentSprites(textures), Settings.settings.forcePOTS);
		
		File soundsDir = Global.contentRelative("sounds");
		if(!soundsDir.exists())
		{
			System.err.println(soundsDir + " does not exist, creating it.");
			soundsDir.mkdirs();
		}
		Audio.loadDirAsync(soundsDir, (names) -> Global.addContentAudio(Arrays.asList(names)), 0);
		
		// When block is false, the method can return while loading is still running; isLoading
		// shows when it is done.
		if(block)
		{
			Audio.waitForLoaderThreads();
			TextureLib.waitForLoaderThreads();
		}
	}
	
	public static void verifyDirectory(File dir)
	{
		if(!dir.exists())
		{
			// A false result from mkdirs becomes an exception, and an existing path that is not a
			// directory fails too.
			if(!dir.mkdirs())
				throw new RuntimeException("Unable to create the working directory " + dir + "!");
		}
		else if(!dir.isDirectory())
			throw new RuntimeException("The working directory " + dir + " exists, but it is not a directory!");
	}
	
	/**
	 * Make a file relative to {@link BogusMkII#DIRECTORY} and verify directories.
	 * @param f the file name
	 * @return the relative file with verified directories
	 */
	public static File fileRelativeMkDirs(String f)
	{
		File out = fileRelative(f);
		verifyDirectory(out);
		return out;
	}
	
	/**
	 * Make a file relative to {@link BogusMkII#DIRECTORY}.
	 * @param f the file name
	 * @return the relative file
	 */
	public static File fileRelative(String f)
	{
		return new File(BogusMkII.DIRECTORY, f);
	}
	
	public static NamedInputStream streamRelative(String f) throws FileNotFoundException
	{
		return new ProjectRelativeStream(new File(BogusMkII.DIRECTORY), f);
	}
	
	public static NamedInputStream jarFile(String f) throws FileNotFoundException
	{
		return new ClassPathStream(Global.class, f);
	}
	
	public static File contentRelative(String f)
	{
		// contentDirectory is null until contentLoad runs, so an earlier call throws
		// NullPointerException.
		return new File(contentDirectory.getPath(), f);
	}
	
	public static boolean isLoading()
	{
		if(Audio.getNumLoaderThreads() > 0)
			return true;
		else if(TextureLib.getNumLoaderThreads() > 0)
			return true;
		else
			return false;
	}
}
