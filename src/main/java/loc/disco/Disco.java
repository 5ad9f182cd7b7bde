/*
 * Controls the worm disco minigame. It owns the camera, the level editor, shared sprites and the
 * music volume, and entities reach all of these through the static me. Volume changes go through
 * incrementMusic, which clamps the value to 0..1, sets the positions of three looping clips, and
 * starts or stops booing. While playing and unpaused, step turns steps into beats and calls thump
 * on each registered Thumpable. It also awards the happy medal once the volume has stayed in range
 * long enough. Editor flags stop audio and clear listeners when a map is torn down, and restart
 * audio when a map starts.
 */
package loc.disco;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import java.util.Collections;
import java.util.LinkedHashSet;

import owg.util.editor2d.BackgroundColorSetting;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;
import world.World;

public class Disco extends HMinigame implements Editor2D.EditorListener
{
	/**
	 * Set in initImpl; entity constructors read it, so initImpl must run before any map entities
	 * are built.
	 */
	public static Disco me;

	private static final boolean START_IN_PLAY_MODE = true;

	/**
	 * Inclusive bounds of the volume range counted as happy.
	 */
	public static final float MINIMUM_HAPPY_VOLUME = 0.70f;
	public static final float MAXIMUM_HAPPY_VOLUME = 0.75f;

	public float musicVolume;

	public Camera2D camera;
	public Editor2D editor;

	private static final int SONG_BPM = 140;
	// Steps per beat at 140 BPM and 30 steps per second
	private static final double AWAIT_TIME = 12.857142857142858;
	/**
	 * Remainder carries over between beats so they do not drift; e.g. the first beat fires at step
	 * 13 and leaves 0.142857.
	 */
	private double currentAwait = 0;
	private int beatId = 0;
	/**
	 * Insertion order fixes thump order, and the set ignores duplicate registrations.
	 */
	private LinkedHashSet<Thumpable> listeners = new LinkedHashSet<Thumpable>();

	// Sprites --------------------------------------------------
	public final Sprite worm = new Sprite("worm");
	public final Sprite light = new Sprite("light", Compass.WEST);
	public final Sprite lightGlow = new Sprite("lightGlow", Compass.WEST);
	public final Sprite stringLights = new Sprite("stringLights", Compass.WEST);
	public final Sprite ball = new Sprite("ball", Compass.NORTH);

	public final Tex pipe = TextureLib.tex("pipe");

	// Entities --------------------------------------------------
	public Bogus bogus;

	// Audio data -----------------------------------------------
	private boolean booing = false;
	private final Clip boo = Audio.getClip("boo");
	private final Clip music = Audio.getClip("welcome to the worm disco");
	private final Clip clip = Audio.getClip("welcome to the worm disco CLIP");

	/**
	 * Steps the volume must stay happy before the medal; at 30 steps per second that is five
	 * seconds.
	 */
	private static final short HAPPY_WAIT_STEPS = 150;
	private short happyForSteps;

	public Disco()
	{
		music.setLooping(true);
		clip.setLooping(true);
		boo.setLooping(true);
	}

	@Override
	public void completed()
    {
		DiscoSpawner.volume.set(musicVolume);

		if (withinHappyRange(musicVolume))
			DiscoSpawner.happy.award();
	}

	public static boolean withinHappyRange( double musicVolume )
    {
		return musicVolume >= MINIMUM_HAPPY_VOLUME && musicVolume <= MAXIMUM_HAPPY_VOLUME;
    }

	@Override
	public void initImpl()
	{
		me = this;

		// When addFlag returns true, the saved counter is reset to full volume before it is read
		// below.
		if (START_IN_PLAY_MODE && World.DISCO.store().addFlag("visited"))
			DiscoSpawner.volume.set( 1.0 );

		musicVolume = (float) DiscoSpawner.volume.value();

		camera = new Camera2D(list, new V2D(0, 0), new V2D(864, 486), BogusCore.panel, true);

		editor = new Editor2D(
				list,
				BogusCore.getCanvas(),
				Global.contentRelative("levels"),
				Global.contentRelative("levels/test.dat"),
				true,
				Collections.singleton(this),
				Editor2D.STEP_NOT_PLACEABLE2D,
				BackgroundColorSetting.class,
				null,
				camera,
				false,
				"loc"
		);
	}

	@Override
	public int getFps()
	{
		return 60;
	}

	@Override
	public int getSps()
	{
		return 30;
	}

	private void stop()
	{
		booing = false;
		boo.stop();
	}

	public void incrementMusic(float increment)
	{
		musicVolume = Math.max(Math.min(musicVolume + increment, 1), 0);

		// -- MAGICAL NUMBER --
		float musicCeil = (MINIMUM_HAPPY_VOLUME + 0.2f);
		// Main track value rises linearly to 1 at volume 0.9 and drops to 0 above it; e.g. volume
		// 0.45 gives 0.5.
		music.setPosition(null, musicVolume <= musicCeil ? (musicVolume / musicCeil) : 0);

		// Clip value is 0 below 0.75 and rises linearly to 1 at full volume; e.g. 0.875 gives 0.5.
		clip.setPosition(null, musicVolume >= MAXIMUM_HAPPY_VOLUME ? Math.max(0, (musicVolume - MAXIMUM_HAPPY_VOLUME) / (1 - MAXIMUM_HAPPY_VOLUME)) : 0);

		// Boo value is 1 at volume 0 and 0.5 at the happy minimum.
		boo.setPosition(null, 0.5 + 0.5 * (1 - musicVolume / MINIMUM_HAPPY_VOLUME));

		// Boo plays only below the minimum; booing keeps it from restarting on every call.
		if (musicVolume < MINIMUM_HAPPY_VOLUME)
		{
			if (!booing)
			{
				boo.play();
				booing = true;
			}
		} else
		{
			stop();
		}
	}

	@Override
	public void step()
	{
		if (!editor.isEditingEnabled() && !isPaused())
		{
			currentAwait += 1;

			while (currentAwait >= AWAIT_TIME)
			{
				currentAwait -= AWAIT_TIME;

				for (Thumpable b : listeners)
					b.thump(beatId, musicVolume);

				beatId++;
			}

			if (withinHappyRange(musicVolume))
			{
				// The counter stops at 150, and award is then called on every further happy step.
				if (happyForSteps < HAPPY_WAIT_STEPS)
					happyForSteps += 1;
				else if (happyForSteps == HAPPY_WAIT_STEPS)
					DiscoSpawner.happy.award();
			} else
				happyForSteps = 0;
		}

		super.step();
	}

	public void addThumpable(Thumpable t)
	{
		listeners.add(t);
	}

	@Override
	public void stateChanged(Editor2D editor, Editor2D.Flag flag)
	{
		if (flag == Editor2D.Flag.DESTROYING_CURRENT_MAP_STATE)
		{
			music.stop();
			clip.stop();
			stop();
			// Listeners from the old map are dropped; entities of a new map register again from
			// their constructors.
			listeners.clear();
			currentAwait = 0;
		}

		if (flag == Editor2D.Flag.MAP_STARTED)
		{
			// incrementMusic(0) applies the stored volume to all three clips before they start.
			incrementMusic(0);
			music.play();
			clip.play();
		}
	}
}
