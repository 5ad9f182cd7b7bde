/*
 * Minigame controller: it loads the sprites, masks, 3D models and font, builds the camera and
 * level editor, and tracks level progress, deaths and the flame phase. The static me is set in
 * initImpl and cleared in dispose, and the entities reach shared assets and state through it. The
 * flame phase starts when every statue is killed; from level 7 on, Borgus is spawned instead.
 * Every editor state change resets the flame phase and handles music and clouds. deaths counts
 * failures on the current level and drives needsHelp, while totalDeaths decides the deathless flag
 * on completion.
 */
package mini.pogo;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.Fenlanix;
import fenlanix.deprecated.Entity;
import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Font;
import java.util.ArrayList;

import mini.clouds.Clouds;

import owg.util.editor2d.BackgroundColorSetting;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.Armature;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;

import world.Global;
import world.World;

public class Pogo extends HMinigame implements Editor2D.EditorListener
{
	
	// Editor constants.
	public static final int BLOCK = 1;
	
	/**
	 * Tag ids are used with getEntitiesOfTag and collidesWithTag.
	 */
	public static final int STATUE = BLOCK + 1;
	
	public static final int PLAYER = STATUE + 1;
	
	static final boolean PRODUCTION_BUILD = true;
	
	public Camera2D camera;
	
	public Editor2D editor;
	
	public final Font myFont = TTFFontRenderer.getFont("Always In My Heart").deriveFont(Font.BOLD, 44.0F);
	
	/**
	 * Used by Dialog to render its text.
	 */
	public final TTFFontRenderer font = new TTFFontRenderer(myFont, new ColorF("#F0574A42"), true);
	
	public static Mask BLOCKMASK;
	
	public static Mask BRICKMASK;
	
	public static Mask STATUEMASK;
	
	public static Mask BOGUSMASK;
	
	public static Mask NOTEMASK;
	
	public static Mask BORGUSMASK;
	
	public Sprite BLOCKSPRITE;
	
	public Sprite BRICKSPRITE;
	
	public Sprite STATUESPRITE;
	
	public Sprite PIECES;
	
	public Sprite PIPE;
	
	public Sprite FLAME;
	
	public Sprite ARROW;
	
	public Sprite HINT;
	
	public Sprite DIRECTION;
	
	public Sprite BOGUS;
	
	public Sprite TORCHED;
	
	public Sprite STATUEMASKSPRITE;
	
	public Sprite NOTE;
	
	public Sprite DIALOG;
	
	public Sprite PROP;
	
	public Sprite BLADE;
	
	public Sprite OVERLAY;
	
	public ObjModel BORGUS_MODEL;
	
	public ObjModel HELMET_MODEL;
	
	public Armature BORGUS_ARMATURE;
	
	/**
	 * Assigned in initImpl after every asset has loaded and before the camera and editor are
	 * built.
	 */
	public static Pogo me;
	
	// -------------------------------------------------------------------------------------------------------------- gameplay
	private boolean flamePhase = false;
	
	/**
	 * Cycles through 0 to 3 and picks which debris sound plays next.
	 */
	private int debris = 0;
	
	public Bogus bogus;
	
	/**
	 * Set by the Dialog constructor and cleared when that same Dialog is destroyed.
	 */
	public Dialog dialog;
	
	public final Clip flame = Audio.getClip("loudflame");
	
	private Clouds clouds;
	
	private int level = 1;
	
	/**
	 * Reset by nextLevel and by entering edit mode, but kept across restartMap, so hints can
	 * appear after repeated failures.
	 */
	private int deaths = 0;
	
	/**
	 * Never reset in this class, so completed sees failures from the whole run.
	 */
	public int totalDeaths = 0;
	
	public ShaderProgram badLighting;
	
	/**
	 * When true, Note stops sending text to the dialog.
	 */
	public boolean noteOverride = false;
	
	// ------------------------------------------------------------------------------------------------------------- sequence
	private final Clip special = Audio.getClip("special");
	
	/**
	 * Sound frequencies; only their ratios to the first entry are used.
	 */
	private static final double[] PITCH = { 261.63, 293.66, 349.23, 392.0, 440.0, 523.25 };
	
	// Indices into PITCH
	private static final int[] NOTES = { 0, 0, 1, 2, 1, 0, 1, 2, 3, 4, 3, 4, 3, 4, 3, 4, 5, 4, 3, 4, 5, 4, 2, 3, 2, 1, 0 };
	
	private int specialAt = 0;
	
	public boolean specialBounce;
	
	public void specialBounce()
	{
		// While the flag is set, each call plays the next entry of NOTES.
		if(specialBounce)
		{
			// The played pitch ratio is the wanted note over the lowest one, for example 523.25 /
			// 261.63 = 2 for the top note, so the clip is sampled at the lowest note.
			special.setSpeed(null, PITCH[NOTES[specialAt]] / PITCH[0]);
			// Wraps to the start after all 27 entries.
			specialAt = (specialAt + 1) % NOTES.length;
			special.play();
		}
	}
	
	public void checkForFlamePhase()
	{
		// Returns at the first statue not yet killed; a map with no statues at all starts the
		// phase at once.
		ArrayList<Entity> temp = getEntitiesOfTag(STATUE);
		for(Entity e : temp)
		{
			Statue s = (Statue) e;
			if(!s.killed)
			{
				return;
			}
		}
		Sound.playPitched("catchfire");
		// From level 7 on, Borgus appears instead, flamePhase stays false so pipes never burn, and
		// notes go silent.
		if(level >= 7)
		{
			new Borgus(0, 0);
			Audio.playMusic(0, 0, 1, "mystic.ogg");
			noteOverride = true;
		}
		else
		{
			flamePhase = true;
			// 0.2 is the base value that nearFlames raises up to 0.7.
			flame.setPosition(null, 0.2);
			flame.setLooping(true);
			flame.play();
			Audio.playMusic(0, 0, 1, "punishment.ogg");
		}
	}
	
	@Override
	public void completed()
	{
		// Records the flag only if no level was failed during the whole run.
		if(totalDeaths == 0)
			World.POGO.store().addFlag("deathless");
	}
	
	/**
	 * Unlike checkForFlamePhase, this starts no flame loop and no music.
	 */
	public void forceFlamePhase()
	{
		Sound.playPitched("catchfire");
		flamePhase = true;
	}
	
	public void nearFlames(double closeness)
	{
		flame.setPosition(null, 0.2 + 0.5 * closeness);
	}
	
	// -------------------------------------------------------------------------------------------------------------- methods
	public void dialog(String text)
	{
		// Does nothing when no dialog frame exists.
		if(dialog != null)
		{
			dialog.receive(text);
		}
	}
	
	public void levelFailed()
	{
		deaths++;
		totalDeaths++;
		editor.restartMap();
	}
	
	public void nextLevel()
	{
		level++;
		deaths = 0;
		// For example, leaving level 3 loads levels/level4.dat.
		editor.gotoMap(Global.contentRelative("levels/level" + level + ".dat"));
	}
	
	public void levelComplete()
	{
		// Tells Win whether this was level 7 or later.
		new Win(level >= 7);
	}
	
	public boolean isFlame()
	{
		return flamePhase;
	}
	
	public boolean needsHelp()
	{
		// Becomes true after the third failure on the same level.
		if(deaths > 2)
		{
			return true;
		}
		return false;
	}
	
	public void destroyAll()
	{
		list.destroyAll();
	}
	
	public void debris()
	{
		Sound.playPitched("debris" + debris);
		// Plays debris0 through debris3 in turn.
		debris = (debris + 1) % 4;
	}
	
	@Override
	public void initImpl()
	{
		// Assets must be loaded before me is set, and me before the camera and editor are built.
		font.forceInitialization(BogusCore.egl);
		Sprite sBuff = new Sprite("blockmask");
		sBuff.setOrigin(Compass.NORTHWEST);
		BLOCKMASK = new Mask(sBuff);
		BLOCKSPRITE = new Sprite("block");
		sBuff = new Sprite("brickmask");
		sBuff.setOrigin(Compass.NORTHWEST);
		BRICKMASK = new Mask(sBuff);
		BRICKSPRITE = new Sprite("brick");
		BRICKSPRITE.setOrigin(Compass.NORTHWEST);
		STATUEMASKSPRITE = new Sprite("borgusmask");
		STATUEMASKSPRITE.setOrigin(Compass.NORTHWEST);
		STATUEMASK = new Mask(STATUEMASKSPRITE);
		STATUESPRITE = new Sprite("statue");
		STATUESPRITE.setOrigin(Compass.SOUTH);
		PIECES = new Sprite("pieces");
		PIPE = new Sprite("pipe");
		PIPE.setOrigin(Compass.WEST);
		FLAME = new Sprite("flame");
		FLAME.setOrigin(0.5F, 0.95F);
		ARROW = new Sprite("arrow");
		HINT = new Sprite("hint");
		DIRECTION = new Sprite("direction");
		DIRECTION.setOrigin(Compass.WEST);
		sBuff = new Sprite("bogusmask");
		sBuff.setOrigin(Compass.SOUTH);
		BOGUSMASK = new Mask(sBuff);
		BOGUS = new Sprite("bogus");
		// The origin is given as a fraction of the sprite size: centered horizontally, 27/32 of
		// the way down.
		BOGUS.setOrigin(0.5F, 27F / 32F);
		TORCHED = new Sprite("torched");
		TORCHED.setOrigin(0.5F, 27F / 32F);
		sBuff = new Sprite("notemask");
		sBuff.setOrigin(Compass.SOUTH);
		NOTEMASK = new Mask(sBuff);
		NOTE = new Sprite("note");
		DIALOG = new Sprite("dialog");
		DIALOG.setOrigin(Compass.SOUTH);
		PROP = new Sprite("prop");
		PROP.setOrigin(Compass.NORTH);
		BLADE = new Sprite("propblades");
		sBuff = new Sprite("trueborgusmask");
		sBuff.setOrigin(Compass.SOUTH);
		BORGUSMASK = new Mask(sBuff);
		OVERLAY = new Sprite("overlay");
		BORGUS_ARMATURE = Armature.get(Global.contentRelative("borgus.bvh"));
		BORGUS_MODEL = ObjModel.get(BogusCore.egl, Global.contentRelative("borgus.obj"), BORGUS_ARMATURE, null);
		HELMET_MODEL = ObjModel.get(BogusCore.egl, Global.contentRelative("helmet.obj"), BORGUS_ARMATURE, null);
		me = this;
		// --------------------------------------------------------------------------------------------------------- Editor2D
		camera = new Camera2D(list, V2D.ZERO.clone(), new V2D(864.0, 486.0), BogusCore.panel, true, -100F, 100F);
		editor = new Editor2D(list, BogusCore.getCanvas(), Global.contentRelative("levels"), Global.contentRelative("levels/level1.dat"), true, null,
				Editor2D.STEP_NOT_PLACEABLE2D, BackgroundColorSetting.class, null, camera, false, "mini.pogo");
		editor.setWarningPolicy(1);
		editor.addEditorListener(this);
		// Fires both start flags by hand, so clouds and music begin as if play mode and a map had
		// just started.
		stateChanged(editor, Editor2D.Flag.PLAY_MODE_STARTED);
		stateChanged(editor, Editor2D.Flag.MAP_STARTED);
		badLighting = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/badLighting.frag"));
	}
	
	@Override
	public void dispose(boolean isGLThread)
	{
		super.dispose(isGLThread);
		me = null;
	}
	
	@Override
	public int getFps()
	{
		return 60;
	}
	
	@Override
	public int getSps()
	{
		return 60;
	}
	
	@Override
	public void stateChanged(Editor2D editor, Editor2D.Flag flag)
	{
		System.out.println(flag);
		// Every flag clears the flame phase, so a restarted or newly loaded map starts without
		// fire.
		flamePhase = false;
		if(flag == Editor2D.Flag.PLAY_MODE_STARTED)
		{
			// Replaces any existing clouds, so only one Clouds instance stays alive.
			if(clouds != null && !clouds.isDestroyed())
				clouds.destroy();
			clouds = new Clouds();
		}
		else if(flag == Editor2D.Flag.MAP_STARTED)
		{
			flame.stop();
			System.gc();
			Audio.playMusic(0, 0, 1, "vandalism.ogg");
		}
		else if(flag == Editor2D.Flag.EDIT_MODE_STARTED)
		{
			// Edit mode resets progress to level 1 and silences the flame loop and music.
			level = 1;
			deaths = 0;
			flame.stop();
			Audio.stopMusic(0);
			clouds.destroy();
		}
	}
	
}
