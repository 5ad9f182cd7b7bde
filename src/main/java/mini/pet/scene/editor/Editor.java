package mini.pet.scene.editor;

import bogus.core.BogusCore;

import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;

import mini.pet.Character;
import mini.pet.Pet;
import mini.pet.Status;

import owg.util.data.KryoInstance;
import owg.util.editor2d.Camera2D;
import owg.util.euclidian.V2D;

import world.Global;

/**
 * CuteTech, the scene editor of the virtual pet. It loads the pet's content like the game does,
 * but instead of the pet's device it opens a {@link Workspace} on one scene file. Its own
 * settings, not the pet's status, are saved when it closes.
 */
public class Editor extends Pet
{
	/** The scene file and frame to open when the editor starts next, e.g. after a reload. */
	public static File openOnInit = null;
	/**
	 * Reset to 0 after each start, like openOnInit.
	 */
	public static int frameOnInit = 0;

	/**
	 * Stored in the save directory, apart from the pet's own save.
	 */
	private static final File SETTINGS_FILE = new File(Global.SAVE_DIRECTORY, "cutetech.settings");

	/** What the editor remembers between sessions. */
	public static class EditorSettings implements Serializable
	{
		private static final long serialVersionUID = 2960381154471905827L;

		/** The folder of the last scene file, or null. */
		public String previousDirectory;
		/** Bounds of the pop-out windows. */
		public Rectangle spritesPanel = new Rectangle(32, 32, 420, 540),
				soundsPanel = new Rectangle(468, 32, 420, 540),
				pickerPanel = new Rectangle(904, 32, 240, 540);
		/** Doubles the scale of the pop-out windows. */
		public boolean highDPI = false;
		/** The character shown for the character placeholders, or null for the default one. */
		public Character character;

		public int scale()
		{
			return highDPI ? 2 : 1;
		}
	}

	/**
	 * Never null after init3, since a failed read falls back to the defaults.
	 */
	public EditorSettings settings;
	/** The open workspace; null between closing one and opening the next. */
	public Workspace workspace;

	@Override
	protected boolean isEditor()
	{
		return true;
	}

	/** Reads the settings and makes a status of its own for the placeholders. */
	@Override
	protected void init3()
	{
		// A missing file only prints a message, and a Kryo error prints its trace. Either way the
		// defaults are used.
		try (Input input = new Input(new FileInputStream(SETTINGS_FILE)))
		{
			settings = KryoInstance.kryo(null).readObject(input, EditorSettings.class);
		}
		catch (KryoException kx)
		{
			kx.printStackTrace();
		}
		catch (FileNotFoundException fx)
		{
			System.out.println("didn't find editor settings");
		}
		if (settings == null)
			settings = new EditorSettings();
		status = new Status();
		status.erase(true);
		// The character picker reads every part of this character, so none may be null; being born
		// also gives the home its outline, which the previews are drawn with.
		status.newborn(settings.character != null ? settings.character : Character.DUMMY);
	}

	/** Makes the view the workspace draws in and opens the scene requested for this start, or a new one. */
	@Override
	protected void init4()
	{
		new Camera2D(list, V2D.ZERO.clone(), new V2D(864, 486), BogusCore.panel, true, -100, 100);
		File f = openOnInit;
		int frame = frameOnInit;
		// Cleared before opening, so a later start without a new request opens a new, empty scene.
		openOnInit = null;
		frameOnInit = 0;
		open(f, frame);
	}

	/** The editor's status is a stand-in, so it never ages. */
	@Override
	public void statusCatchUp()
	{
	}

	/** Saves the editor settings; the pet's own save is left alone. */
	@Override
	protected void writeStatus()
	{
		// If the file cannot be opened, the trace is printed and the settings are not saved.
		try (Output output = new Output(new FileOutputStream(SETTINGS_FILE)))
		{
			KryoInstance.kryo(null).writeObject(output, settings);
		}
		catch (FileNotFoundException | KryoException kx)
		{
			kx.printStackTrace();
		}
	}

	/** Replaces the workspace with one on the given scene file. */
	public void open(File sceneFile)
	{
		open(sceneFile, 0);
	}

	/** Replaces the workspace with one on a new, empty scene. */
	public void startNew()
	{
		open(null, 0);
	}

	private void open(File sceneFile, int frame)
	{
		// The old workspace is destroyed before the new one is built.
		if (workspace != null)
			workspace.destroy();
		workspace = new Workspace(sceneFile, frame);
	}
}
