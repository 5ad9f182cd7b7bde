/*
 * Runs the casino minigame. The constructor loads models, sounds and icons and bakes one body mesh
 * per armature frame. initImpl sets up the cameras, shaders and level editor, and stateChanged
 * switches between edit and play modes. Entities reach this instance through the static me, which
 * is set in initImpl and cleared in dispose. Slot machines, guards and rows are registered in the
 * collections here, which are cleared when edit mode starts, and the query methods pick targets
 * from them.
 */
package mini.casino;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.Fenlanix;
import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Font;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import mini.breakout.Camera3D;

import owg.util.Calc;
import owg.util.editor2d.BackgroundColorSetting;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.Armature;
import owg.util.opengl.ColorF;
import owg.util.opengl.Mtllib;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;

import world.Global;

public class Casino extends HMinigame implements Editor2D.EditorListener
{
	public static final double OWED = 1716.7;
	public static final String OWED_AS_STRING = "$1716.70";
	public static Casino me;
	public static final double FLOOR_Z = -4;
	public State state;
	public Casino()
	{
		// Field initializers such as font and ARMATURE run before this body, even though they are
		// declared below it, so both are ready here.
		font.forceInitialization(BogusCore.egl);
		SLOT_MACHINE = ObjModel.get(BogusCore.egl, Global.contentRelative("machine.obj"), null, null);
		COIN = ObjModel.get(BogusCore.egl, Global.contentRelative("coin.obj"), null, null);
		COIN_STACK = ObjModel.get(BogusCore.egl, Global.contentRelative("coinStack.obj"), null, null);
		CASINO = ObjModel.get(BogusCore.egl, Global.contentRelative("casino.obj"), null, null);
		DRUMMER_WALL = ObjModel.get(BogusCore.egl, Global.contentRelative("drummerWall.obj"), null, null);
		EXIT = ObjModel.get(BogusCore.egl, Global.contentRelative("exit.obj"), null, null);
		EXPLOSION = ObjModel.get(BogusCore.egl, Global.contentRelative("explosion.obj"), null, null);
		BODY = new ObjModel[FRAMES];
		ObjModel o = ObjModel.get(BogusCore.egl, Global.contentRelative("body.obj"), ARMATURE, null);
		// Each pass poses the armature at frame i, bakes that pose into the current model and
		// stores it. It then takes a soft copy as the model for the next frame.
		for (int i = 0; i < FRAMES; ++i)
		{
			ARMATURE.computeFrame(i, 1, false);
			o.updateToArmature();
			BODY[i] = o;
			o = o.softCopy(ARMATURE, null);
		}
		Mtllib.loadDir(Global.contentRelative("/materials"));
		death = Audio.getClip("death");
		coin = Audio.getClip("coin");
		explode = Audio.getClip("explode");
		popular = new HashSet<SlotMachine>();
		normal = new HashSet<SlotMachine>();
		guards = new HashSet<Guard>();
		rows = new LinkedList<Row>();
		slot = new Sprite("iconSlot");
		moneybag = new Sprite("iconMoney");
		guard = new Sprite("spotted");
		gambler = new Sprite("iconGambler");
		sight = new Sprite("iconSight", Compass.WEST);
	}
	/**
	 * Set when play mode starts and consumed by the next step, which runs the extra frames.
	 */
	private boolean funitializing = false;
	/**
	 * Also set when play mode starts; Coin reads it to stay silent.
	 */
	public boolean initializing = false;
	public static final double WARNING_MAX = 5;
	public HUD hud;
	private static final int FRAMES = 100;
	private final Armature ARMATURE = Armature.get(Global.contentRelative("body.bvh"));	
	public final TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("comic").deriveFont(Font.PLAIN, 80F), 2.3F, ColorF.BLACK, true);
	public static final ColorF GOLDENROD = new ColorF("#D8AF1C");
	public final ObjModel SLOT_MACHINE;
	public final ObjModel COIN;
	public final ObjModel COIN_STACK;
	public final ObjModel CASINO;
	public final ObjModel DRUMMER_WALL;
	public final ObjModel EXIT;
	public final ObjModel EXPLOSION;
	public final ObjModel[] BODY;
	public final Clip death;
	public final Clip coin;
	public final Clip explode;
	public HashSet<SlotMachine> popular;
	public HashSet<SlotMachine> normal;
	public HashSet<Guard> guards;
	public LinkedList<Row> rows;
	public void allTippedCheck()
	{
		// The flag makes the scan and the gambler kill run once per State. Any untipped machine in
		// either set returns early.
		if (!state.allTipped)
		{
			for (SlotMachine s : popular)
			{
				if (!s.tipped)
				{
					return;
				}
			}
			for (SlotMachine s : normal)
			{
				if (!s.tipped)
				{
					return;
				}
			}
			state.allTipped = true;
			// Once every machine is tipped, every Gambler entity is told to die with false.
			for (EntityBase e : list.toArray())
			{
				if (e instanceof Gambler)
				{
					((Gambler)e).die(false);
				}
			}
		}
	}
	@Override
	public void step()
	{
		// Entities step first, so the listener orientation uses the camera as Bogus moved it this
		// step.
		if (list != null) list.step();
		V3D forward = camera3D.lookat.clone().sub(camera3D.pos);
		Audio.setCameraOrientation(camera3D.pos.toDouble(), forward.toDouble(), camera3D.up.toDouble(), new double[]{0, 0, 0});
		// On the first step after play mode starts, super.step runs 120 more times, then the flag
		// is cleared so this happens only once.
		if (funitializing)
		{
			// fast-forward the freshly started level
			for (int i = 0; i < 120; ++i)
			{
				super.step();
			}
			funitializing = false;
			return;
		}
	}
	public SlotMachine getPopularUntipped(SlotMachine no)
	{
		return getShortestLine(popular, no);
	}
	public SlotMachine getUntipped(SlotMachine no)
	{
		return getShortestLine(normal, no);
	}
	/**
	 * Returns the untipped machine, other than no, with the fewest queued gamblers, or null if
	 * there is none. With lines of 3, 1 and 1, whichever machine with 1 the HashSet iterates first
	 * wins.
	 */
	private SlotMachine getShortestLine(HashSet<SlotMachine> slots, SlotMachine no)
	{
		int shortestLine = Integer.MAX_VALUE;
		SlotMachine target = null;
		for (SlotMachine s : slots)
		{
			if (s == no)
			{
				continue;
			}
			int line = s.gamblers.size(); 
			if (!s.tipped && line < shortestLine)
			{
				shortestLine = line;
				target = s;
			}
		}
		return target;
	}
	public ObjModel getModel(Body type, int frame)
	{
		// Checked only with assertions enabled. The highest frame the animations produce is 98,
		// from GUARD_WALK.
		assert frame < FRAMES : "frame exceeds FRAMES of " + FRAMES;
		ObjModel b = BODY[frame];
		// Every Body shares this mesh, so the material is set just before each use.
		b.setMaterial(type.material);
		return b;
	}
	@Override
	public void completed()
	{
	}
	public HashSet<Guard> getClosestGuards(V2D source, int amount)
	{
		// Guards that cannot currently see are preferred. The whole set is used only if there are
		// none, and chatter plays only in the preferred case.
		HashSet<Guard> possible = new HashSet<Guard>();
		for (Guard g : guards)
		{
			if (!g.canSee)
			{
				possible.add(g);
			}
		}
		if (possible.size() == 0)
		{
			possible = new HashSet<Guard>(guards);
		}
		else
		{
			Sound.playPitched("chatter" + (int)Calc.random(5), .1);
		}
		// Clamping keeps the loop from running out of candidates; an empty guard set yields an
		// empty result.
		amount = Math.min(amount, possible.size());
		HashSet<Guard> output = new HashSet<Guard>();
		HashMap<Guard, Double> remembered = new HashMap<Guard, Double>();
		// Repeatedly takes the nearest remaining guard, caching distances. With distances 5, 2 and
		// 8 and an amount of 2, it returns the guards at 2 and 5.
		while (output.size() < amount)
		{
			double smallestDistance = Double.MAX_VALUE;
			Guard winner = null;
			for (Guard g : possible)
			{
				Double d = remembered.get(g);
				if (d == null)
				{
					d = g.pos.distance(source); 
				}
				remembered.put(g, d);
				if (d < smallestDistance)
				{
					winner = g;
					smallestDistance = d;
				}
			}
			output.add(winner);
			possible.remove(winner);
		}
		return output;
	}
	@Override
	public void dispose(boolean isGLThread)
	{
		popular = null;
		normal = null;
		rows = null;
		guards = null;
		Body.destroyMaterials();
		// Body heads are released and me is cleared before the superclass disposes.
		me = null;
		super.dispose(isGLThread);
	}

	public static boolean PRODUCTION_BUILD = true;
	public Camera3D camera3D;
	public Camera2D camera2D;
	public Editor2D editor;
	public ShaderProgram light;
	public ShaderProgram dither;
	public Bogus bogus;
	public Entrance entrance;
	public Sprite slot;
	public Sprite moneybag;
	public Sprite guard;
	public Sprite gambler;
	public Sprite sight;
	@Override
	public void initImpl()
	{
		// me is set first because entities and Body.render reach the minigame through it.
		me = this;
		Body.prepareMaterials();
		// The 3D camera stays hidden until play mode; the 2D camera serves the editor.
		camera3D = new Camera3D(list, new V3D(0, -40, 3.5), new V3D(0, 0, 0), V3D.Z.clone(), BogusCore.panel, 1.7777778f, (float)Math.PI / 4f, 1, 65536);
		camera3D.setVisible(false);
		
		camera2D = new Camera2D(list, V2D.ZERO.clone(), new V2D(864, 486), BogusCore.panel, true, -100f, 100f);
		camera2D.setVisible(true);
		
		BogusCore.egl.swapCullFace();
		BogusCore.egl.setCullFaceEnabled(true);
		BogusCore.egl.setDepthFunc(515);// GL_LEQUAL
		BogusCore.egl.setDepthTestEnabled(true);
		light = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/badLighting.frag"));
		dither = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/dither.frag"));
		
		// Passing this as the sole listener is what routes mode changes to stateChanged.
		editor = new Editor2D(
				list, 
				BogusCore.getCanvas(),
				Global.contentRelative("levels"),
				Global.contentRelative("levels/level.dat"),
				PRODUCTION_BUILD,
				Collections.singleton(this),
				Editor2D.STEP_NOT_PLACEABLE2D,
				BackgroundColorSetting.class,
				null,
				camera2D,
				!PRODUCTION_BUILD,
				"mini.casino");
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
	
	@Override
	public void stateChanged(Editor2D editor, Editor2D.Flag s)
	{
		if (s == Editor2D.Flag.PLAY_MODE_STARTED)
		{
			// A fresh State per play session resets flags such as allTipped and gotMoney.
			state = new State();
			camera3D.setVisible(true);
			camera2D.setVisible(false);
			BogusCore.egl.useProgram(light);
			light.enableUniform3fv("sun", new float[]{0, 0, 1}, 0);
			light.enableUniform1f("shiny", .36525f);
			light.enableUniform1f("brightness", .5225f);
			
			Audio.playMusic(0, 0, 1, "casino.ogg");
			funitializing = true;
			initializing = true;
		}
		else if (s == Editor2D.Flag.EDIT_MODE_STARTED)
		{
			// Emptied so entities from the ended session are no longer tracked.
			popular.clear();
			normal.clear();
			rows.clear();
			guards.clear();
			camera3D.setVisible(false);
			camera2D.setVisible(true);
			BogusCore.egl.useDefaultProgram();
			Audio.stopMusic(0);
		}
	}
}
