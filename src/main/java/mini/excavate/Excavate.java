/*
 * Runs the excavate minigame: on first run it seeds the save directory from template files, then
 * loads chest inventories and player data and builds the entity list, chunk grid, HUD,
 * framebuffers, GUI adapter and a per-cube sprite/brightness lookup texture. Each step advances
 * the clock, the scenario and an optional photo-mode countdown, while rendering is left entirely
 * to the instance list. The scenario reports changes through valueChanged, which starts or cancels
 * a countdown that ends by switching photo mode on. On dispose from the GL thread it frees GL
 * resources and saves player and world data through temp files swapped in by replace.
 */
package mini.excavate;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.minigame.MinigameBase;
import bogus.minigame.Pause;
import bogus.minigame.PauseManager;
import bogus.userInput.Input;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2GL3;

import fenlanix.Fenlanix;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import mini.excavate.chunkobjects.ChunkObject;
import mini.excavate.cubes.Cube;

import owg.util.Calc;
import owg.util.data.ConstantIndexList;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyListener;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceCondition;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.SpriteFontRenderer;
import owg.util.opengl.TextureLib;
import owg.waark.WFrame;
import owg.waark.WFrameManager;
import owg.waark.layouts.WHorizontalLayout;
import owg.waark.layouts.WVerticalLayout;
import owg.waark.widgets.WButton;
import owg.waark.widgets.WLabel;
import owg.waark.widgets.WPanel;

import world.Global;

public class Excavate implements MinigameBase, PropertyListener<Boolean> {

	public static final Compass[] DIRECTIONS = {Compass.EAST, Compass.NORTH, Compass.WEST, Compass.SOUTH};
	
	/**
	 * Size of the lookup texture built in init: one row per cube type and one RGB texel per side,
	 * so there can be at most 256 cube types and each row has 8 - 6 = 2 spare texels.
	 */
	public static final int SPR_B_MAP_HEIGHT = 256;
	public static final int SPR_B_MAP_WIDTH = 8; //TODO make this dynamic
	
	public static final int CHUNK_SIZE = 24;
	/**
	 * Two chunk edges, so 48 cubes.
	 */
	public static final int HEIGHT = 2 * CHUNK_SIZE;

	public static final double GRAVITY = 0.0327;
    /**
     * With CHUNK_SIZE 24 these are 576 and 24.
     */
    public static final int Z_MUL = CHUNK_SIZE * CHUNK_SIZE;
    public static final int Y_MUL = CHUNK_SIZE;
	
	public static final Cube[] CUBES = Cube.values();
	
	/**
	 * 288 by 162 is exactly 16:9, the same ratio init passes to the letterbox computation for
	 * mouse conversion.
	 */
	public static final int fboW = 288, fboH = 162;
	
	public static final byte ATLAS_DIM_PX = 64; //Probably should get this from the atlas...
	public static final byte ATLAS_DIM_TX = 16;
	public static final byte MAT_TX_M = 16; //Size of atlas material tile (edge)
	
	public static final File EX_SAVE_DIR = new File(Global.SAVE_DIRECTORY, "excavate");
	public static final File CHUNKS_DIR = new File(EX_SAVE_DIR, "chunks");
	
	private static File PLAYER_DATA_FILE = new File(EX_SAVE_DIR, "playerData.bin");
	private static File TMP_PLAYER_DATA_FILE = new File(EX_SAVE_DIR, "playerData.tmp");
	/**
	 * init accepts player files with versions 0 through 3 and dumpData always writes 3.
	 */
	private static short PLAYER_DATA_VERSION = 3;
	
	private static File WORLD_DATA_FILE = new File(EX_SAVE_DIR, "worldData.bin");
	private static File TMP_WORLD_DATA_FILE = new File(EX_SAVE_DIR, "worldData.tmp");
	/**
	 * World files are read only at version 0, and dumpData writes that same version.
	 */
	private static short WORLD_DATA_VERSION = 0;
	
	/**
	 * Copied into EX_SAVE_DIR by init whenever that directory does not exist yet.
	 */
	private static File TEMPLATES_DIR = new File(Global.contentDirectory, "templates");
	private static File WORLD_DATA_TEMPLATE_FILE = new File(TEMPLATES_DIR, "worldData.bin");
	private static File CHUNK_TEMPLATES_DIR = new File(TEMPLATES_DIR, "chunks");

	public float zFar = 96;
	
	public PauseManager pauseMan;
	
	public InstanceList list;
	
	public SpriteFontRenderer beeb, tom;
	
	public InventoriesUI.Theft theft = null;
	
	RobbingBorgus scenario;
	
	public ChunkGen gen;
	public ChunkGrid grid;
	
	public ColorF.ColorFMutable skyColor;
	
	public Player player;
	public HeadsUpDisplay hud;
	public Blitter blitter;
	
	/**
	 * Chest inventories keyed by a short index that serves as the chest UID; init fills it from
	 * worldData.bin and dumpData writes every occupied index back.
	 */
	public ConstantIndexList<Inventory> chestStorage = new ConstantIndexList<Inventory>();
	
	public WaarkAdapter vrains;
	
	public int spriteAndBrightnessMap;
	
	/**
	 * Face normals by side index; init gives side i the brightness computed from sides[i] when it
	 * fills the lookup texture.
	 */
	public V3D[] sides = { V3D.Z, V3D.NEG_Z, V3D.X, V3D.NEG_Y, V3D.NEG_X, V3D.Y };
	
	public ShaderProgram voxelSlicer, indirectLookup;
	
	public FramebufferObject screenFBO, chunkFBO;
	
	public Misc misc;
	
	/**
	 * Counts only the steps taken while not paused.
	 */
	public long time;
	
	/**
	 * While this is non-null canPause returns false, and step closes the dialog on Escape or on
	 * escAlternative once escDialogAge is above 0, so the alternative key has no effect on a step
	 * where the age is still 0.
	 */
	public WFrame escDialog = null;
	public Integer escAlternative = null;
	public long escDialogAge = 0;
	
	//If null, no photo shoot is active
	public Photoshoot photo = null;
	
	/**
	 * Countdown in steps set by valueChanged; while it is positive isWinning is true, and when
	 * step brings it to 0 photo mode is turned on.
	 */
	private short photoModeAlarm;
	
	@Override
	public void init() {
		// First run only: both templates must exist, otherwise a RuntimeException aborts init
		// before any file is created.
		if(!EX_SAVE_DIR.exists()) {
			if(!WORLD_DATA_TEMPLATE_FILE.exists())
				throw new RuntimeException("The template file " + WORLD_DATA_TEMPLATE_FILE + " could not be found!");
			if(!CHUNK_TEMPLATES_DIR.exists())
				throw new RuntimeException("The template directory " + CHUNK_TEMPLATES_DIR + " could not be found!");
			
			// mkdirs creates EX_SAVE_DIR together with chunks, so the world file copy below has
			// its parent directory; Files.copy without options would fail if the target already
			// existed.
			if(!CHUNKS_DIR.mkdirs())
				throw new RuntimeException("Failed to create " + CHUNKS_DIR + "!");
			
			try { Files.copy(WORLD_DATA_TEMPLATE_FILE.toPath(), WORLD_DATA_FILE.toPath()); }
			catch(IOException err) { throw new RuntimeException("Could not copy " + WORLD_DATA_TEMPLATE_FILE + " to " + WORLD_DATA_FILE + "!", err); }
			
			for(File src : CHUNK_TEMPLATES_DIR.listFiles()) {
				File dst = new File(CHUNKS_DIR, src.getName());
				try { Files.copy(src.toPath(), dst.toPath()); }
				catch(IOException err) { throw new RuntimeException("Could not copy " + src + " to " + dst + "!", err); }
			}
		}
		
		time = 0;
		misc = new Misc();

		scenario = new RobbingBorgus(this);
		
		beeb = new SpriteFontRenderer("acornBeeb", '!', ColorF.WHITE, 1.0f, 1.5f);
		tom = new SpriteFontRenderer("tomThumb", (char)0, ColorF.WHITE, 1.0f, 1.25f);
		
		// Adding or removing entities is asserted to happen on the Swing event thread; the check
		// runs only when assertions are enabled.
		list = new TreeInstanceList() {
			
			protected void add(EntityBase e) {
				assert SwingUtilities.isEventDispatchThread() : "Threading violation!";
				super.add(e);
			}
			
			protected void remove(EntityBase e) {
				assert SwingUtilities.isEventDispatchThread() : "Threading violation!";
				super.remove(e);
			}
			
		};
		gen = scenario.createChunkGen();
		grid = new ChunkGrid(this, 0, 0);
		pauseMan = new Pause(this, list);
		skyColor = new ColorF.ColorFMutable(0x00a6dcf1, false);
		
		// World format: short version, int slot count, then for each slot a presence flag
		// followed, when set, by 'C', the slot index as a short and the inventory. A missing file
		// leaves chestStorage empty, and a corrupt file is logged while keeping the records read
		// before the error.
		try(DataInputStream dis = new DataInputStream(new FileInputStream(WORLD_DATA_FILE))) {
			short version = dis.readShort();
			if(version < 0 || version > WORLD_DATA_VERSION)
				throw new IOException("World data version out of bounds: " + version + " / " + WORLD_DATA_VERSION);
			
			final int size = dis.readInt();

			for(short i = 0; i < size; ++i) {
				if(!dis.readBoolean()) continue;
				
				char c;
				if((c = dis.readChar()) != 'C') throw new IOException("Expected 'C', got: '" + c + "'");
				
				short index;
				if((index = dis.readShort()) != i) throw new IOException("Expected " + i + ", got: '" + index + "'");
				
				chestStorage.set(index, new Inventory(dis));
			}
			
		} catch(FileNotFoundException e) {
			System.out.println("World data file not found, continuing...");
		} catch(IOException e) {
			System.err.println("World data file corrupted:");
			e.printStackTrace();
		}
		
		// The player starts from the scenario's defaults, so a missing file keeps them and a
		// corrupt file keeps whatever was read before the failure.
		player = new Player(this, scenario.getPlayerStartPos(), scenario.getPlayerStartAngleH(), scenario.getPlayerStartAngleV());

		try(DataInputStream dis = new DataInputStream(new FileInputStream(PLAYER_DATA_FILE))) {
			short version = dis.readShort();
			if(version < 0 | version > PLAYER_DATA_VERSION)
				throw new IOException("Player data version out of bounds: " + version + " / " + PLAYER_DATA_VERSION);
			player.read(dis, version);
			
			// Version 0 files carry no objectives block, so objective state is read only for
			// versions 1 and up.
			if(version > 0)
				scenario.readObjectivesState(dis, version);
			
		} catch(FileNotFoundException e) {
			System.out.println("Player data file not found, continuing...");
			scenario.resetObjectives();
		} catch(IOException e) {
			System.err.println("Player data file corrupted:");
			e.printStackTrace();
			scenario.resetObjectives();
		}

		hud = new HeadsUpDisplay(this);

		screenFBO = new FramebufferObject(BogusCore.egl, fboW, fboH, false, true);
		chunkFBO = new FramebufferObject(BogusCore.egl, fboW, fboH, true, true);

		blitter = new Blitter(list, screenFBO, fboW, fboH);
		
		WFrameManager w = new WFrameManager(fboW, fboH);
		final Rectangle dstRect = new Rectangle(0, 0, fboW, fboH);
		// Supplies the panel's 16:9 letterbox and the whole 288x162 rectangle as the two areas
		// used to convert AWT mouse positions for the GUI.
		w.setAWTMouseDimensionConversion(() -> Calc.computeLetterbox(BogusCore.panel.getWidth(), BogusCore.panel.getHeight(), 16.0 / 9.0), () -> dstRect);
		
		vrains = new WaarkAdapter(this, w);
		
		if(!player.isTutorialComplete())
			createTutorial();
		
		shaders();
	
		// With sun normalized to about (-0.440, 0.176, -0.880), each dot product lies in [-1, 1],
		// so brightness stays in [0.5, 1.0]; for V3D.Z the dot is -0.880, giving 0.75 + 0.22 =
		// 0.97, and NEG_Z gets 0.53.
		V3D sun = new V3D(-0.5, 0.2, -1).normalize();
		float[] brightness = new float[6];
		for(int i = 0; i < 6; ++i)
			brightness[i] = (float)(0.75 - 0.5 * sides[i].dot(sun) / 2);
		
		GL2GL3 gl = BogusCore.egl.getGL();
		
		//Per cube and side: sprite atlas x, sprite atlas y, brightness
		int[] atlasTMap = new int[1];
		gl.glGenTextures(1, atlasTMap, 0);
		
		spriteAndBrightnessMap = atlasTMap[0];
		gl.glBindTexture(GL2.GL_TEXTURE_2D, spriteAndBrightnessMap);
		
		// 8 * 3 * 256 = 6144 bytes; every row is 24 bytes, a multiple of 4, so the rows line up
		// with OpenGL's default 4-byte unpack alignment, and the unused rows and texels stay zero.
		byte[] pixels = new byte[SPR_B_MAP_WIDTH * 3 * SPR_B_MAP_HEIGHT];
		for(int ord = 0; ord < CUBES.length; ++ord) {
			int off = ord * SPR_B_MAP_WIDTH * 3; //One row per cube type
			for(int side = 0; side < 6; ++side) {
				byte[] sprite = CUBES[ord].impl.getSprite(side);
				// Atlas tile coordinates are scaled by 16 into a byte, so tiles 0 through 15 map
				// to 0 through 240; a tile of 16 or more would wrap when cast.
				pixels[off] = (byte)(sprite[0] * 16);
				pixels[off+1] = (byte)(sprite[1] * 16);
				// Brightness 0.5 to 1.0 becomes 127 to 255, for example 0.97 gives 247.
				pixels[off+2] = (byte)((brightness[side]) * 255);
				
				off += 3;
			}
		}
		
		gl.glTexImage2D(GL2.GL_TEXTURE_2D, 0, GL2.GL_RGB8, SPR_B_MAP_WIDTH, SPR_B_MAP_HEIGHT, 0, GL2.GL_RGB, GL2.GL_UNSIGNED_BYTE, ByteBuffer.wrap(pixels));
		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_S, GL2.GL_CLAMP_TO_EDGE );
		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_T, GL2.GL_CLAMP_TO_EDGE );
		
		// Nearest filtering keeps each texel as exact per-cube data instead of blending it with
		// neighbouring sides or cube rows.
		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_NEAREST);
		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_NEAREST);
		gl.glBindTexture(GL2.GL_TEXTURE_2D, 0);
		
		scenario.addCompletionListener(this);
		// Starts with both list conditions cleared and photo null.
		setPhotoMode(false);
	}
	
	/**
	 * Enabling restricts stepping and rendering to the player, grid, HUD and blitter, and creates
	 * a Photoshoot only if none exists; disabling lifts both restrictions and destroys any active
	 * Photoshoot.
	 */
	public void setPhotoMode(boolean enabled) {
		if(enabled) {
			InstanceCondition condition = new InstanceCondition() {
				public boolean accept(Object inst) {
					if(inst != player && inst != grid && inst != hud && inst != blitter)
						return false;
					return true;
				}
			};
			
			list.setStepCondition(condition);
			list.setRenderCondition(condition);
			
			if(photo == null)
				photo = new Photoshoot(this);
		} else {
			list.setStepCondition(null);
			list.setRenderCondition(null);
			
			if(photo != null)
				photo.destroy();
			photo = null;
		}
	}
	
	/**
	 * Builds a three-page tutorial window in which one OK button advances the pages, and marks the
	 * player as in a dialog until the window closes.
	 */
	private void createTutorial() {
		final WFrameManager w = vrains.man;
		final WFrame f = new WFrame(w, "Tutorial", vrains.defaultFont, 13, 3);
		f.windowClosedListeners.add(e -> player.dialogClosed());
		final WPanel p1 = new WPanel(w);
		
		WVerticalLayout l1 = new WVerticalLayout(p1);
		l1.alignment = Compass.CENTER;
		
		l1.border = 3; l1.axisPadding = 3; l1.cStretch[0] = 1; l1.cStretch[1] = 1;
		
		WPanel p2;
		WLabel g;
		
		g = new WLabel(w, vrains.defaultFont, "Your house is in ruins!");
		g.alignment.set(Compass.CENTER);
		p1.add(g);
		
		p2 = new WPanel(w);
		p2.backgroundColor.set(vrains.man.getSkin().enabledWindow);
		
		WVerticalLayout l2 = new WVerticalLayout(p2);
		l2.border = 3; l2.axisPadding = 3; l2.cStretch[0] = 1; l2.cStretch[1] = 1;
		
		g = new WLabel(w, TextureLib.tex("sprMine"), 1, 1, 3, vrains.defaultFont, "You must gather materials...");
		p2.add(g);
		g = new WLabel(w, TextureLib.tex("sprHouse"), 1, 1, 3, vrains.defaultFont, "and rebuild your house.");
		p2.add(g);
		g = new WLabel(w, TextureLib.tex("sprGravel"), 2, 2, 3, vrains.defaultFont, "Your land is covered by gravel.");
		p2.add(g);
		g = new WLabel(w, TextureLib.tex("iconExclamation"), 1, 1, 3, vrains.defaultFont, "Build on top of this area!");
		p2.add(g);
		
		p1.add(p2);
		
		// A one-element array so the button's lambda can change the page counter.
		final int[] progress = { 0 };

		WButton btn = new WButton(w, vrains.defaultFont, null, "  OK  ");
		btn.actionListeners.add(a -> {
			if(progress[0] == 0) {
				p1.removeAll();
				
				WPanel p;
				WHorizontalLayout hl;

				// As on the first page, stretch is set to 1 before the page content and back to 0
				// just before the same button is added again, after removeAll has taken it off.
				l1.cStretch[0] = 1; l1.cStretch[1] = 1;
				
				p = new WPanel(w);
				p.backgroundColor.set(vrains.man.getSkin().enabledWindow);
				
				hl = new WHorizontalLayout(p);
				hl.border = 3; hl.axisPadding = 7; hl.cStretch[0] = 1; hl.cStretch[1] = 1;
				
				WPanel p3;
				WVerticalLayout l3;
				
				p3 = new WPanel(w);
				l3 = new WVerticalLayout(p3);
				l3.border = 3; l3.axisPadding = 2; l3.cStretch[0] = 1; l3.cStretch[1] = 1;
				p3.add(new WLabel(w, TextureLib.tex("iconWASD"), 1, 1, 3, vrains.defaultFont, "Walk"));
				p3.add(new WLabel(w, TextureLib.tex("iconShift"), 1, 1, 3, vrains.defaultFont, "Crouch"));
				p3.add(new WLabel(w, TextureLib.tex("iconSpace"), 1, 1, 3, vrains.defaultFont, "Jump"));
				p.add(p3);
				
				p3 = new WPanel(w);
				l3 = new WVerticalLayout(p3);
				l3.border = 3; l3.axisPadding = 2; l3.cStretch[0] = 1; l3.cStretch[1] = 1;
				p3.add(new WLabel(w, TextureLib.tex("iconMouse"), 1, 1, 3, vrains.defaultFont, "Look around"));
				p3.add(new WLabel(w, TextureLib.tex("iconLMB"), 1, 1, 3, vrains.defaultFont, "Break blocks"));
				p3.add(new WLabel(w, TextureLib.tex("iconRMB"), 1, 1, 3, vrains.defaultFont, "Build/Interact"));
				p.add(p3);
				
				p3 = new WPanel(w);
				l3 = new WVerticalLayout(p3);
				l3.border = 3; l3.axisPadding = 2; l3.cStretch[0] = 1; l3.cStretch[1] = 1;
				p3.add(new WLabel(w, TextureLib.tex("iconO"), 1, 1, 3, vrains.defaultFont, "Objectives Menu"));
				p3.add(new WLabel(w, TextureLib.tex("iconITab"), 1, 1, 3, vrains.defaultFont, "Inventory Menu"));
				p3.add(new WLabel(w, TextureLib.tex("iconEsc"), 1, 1, 3, vrains.defaultFont, "Pause Menu"));
				p.add(p3);
				
				p1.add(p);
				
				WLabel k = new WLabel(w, vrains.defaultFont, "Open the pause menu at any time\nto review the controls.");
				k.alignment.set(Compass.CENTER);
				p1.add(k);
				
				l1.cStretch[0] = 0; l1.cStretch[1] = 0;
				p1.add(btn);
				f.setContentSize(f.getContentPanel().getLayout().getPreferredSize());
				f.center();
			} else if(progress[0] == 1) {
				p1.removeAll();
				
				l1.cStretch[0] = 1; l1.cStretch[1] = 1;
				
				WLabel k = new WLabel(w, vrains.defaultFont, "This game will autosave on exit,\nso you may return to it later.");
				k.alignment.set(Compass.CENTER);
				p1.add(k);
				
				l1.cStretch[0] = 0; l1.cStretch[1] = 0;
				p1.add(btn);
				f.setContentSize(f.getContentPanel().getLayout().getPreferredSize());
				f.center();
			} else {
				f.close();
				player.tutorialCompleted();
			}
			
			// Runs after each branch, so presses take the counter 0 to 1, 1 to 2, then 2 to 3 once
			// the window has closed.
			progress[0]++;
		});
		
		l1.cStretch[0] = 0; l1.cStretch[1] = 0;
		p1.add(btn);
		f.add(p1);
		
		f.setContentSize(f.getContentPanel().getLayout().getPreferredSize());
		f.center();
		f.show();
		btn.focus();
		
		player.dialogOpened();
	}

	private void shaders() {
		voxelSlicer = Fenlanix.loadProgram(Global.fileRelative("res/shaders/voxelSlicer.vert"),
				Global.fileRelative("res/shaders/voxelSlicer.frag"), true);
		indirectLookup = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/indirectLookup.frag"), true);
	}

	@Override
	public CoreParams getCoreParams() {
		return new CoreParams(30, 30, 1.0f, new Dimension(fboW, fboH), true, false);
	}

	@Override
	public void step() {
		// Checked before the pause test, so shaders can be reloaded even while paused.
		if(Input.checkFrameKey(KeyEvent.VK_F12)) {
			System.out.println("Forcing shader reload...");
			shaders();
		}
		
		// Paused steps freeze time, the photo-mode countdown, the photoshoot and the scenario, but
		// list.step below still runs on every call.
		if(!isPaused()) {
			++time;
			++escDialogAge;
			
			if(photoModeAlarm > 0) {
				--photoModeAlarm;
				if(photoModeAlarm == 0)
					setPhotoMode(true);
			}
			
			if(photo != null)
				photo.step();
			
			scenario.step();
		}

		list.step();
		
		// Checked after the list step, so any entity input handling for this step has already run.
		if(escDialog != null) {
			if(Input.checkFrameKey(KeyEvent.VK_ESCAPE) ||
					(escDialogAge > 0 && escAlternative != null && Input.checkFrameKey(escAlternative))) {
				escDialog.close();
				escDialog = null;
			}
		}
	}

	@Override
	public boolean canPause() {
		if(escDialog == null)
			return true;
		else
			return false;
	}

	@Override
	public void render() {
		list.render();
	}

	@Override
	public void dispose(boolean isGLThread) {
		System.out.println("Excavate disposing");
		if(isGLThread) {
			screenFBO.dispose(BogusCore.egl);
			screenFBO = null;
			chunkFBO.dispose(BogusCore.egl);
			chunkFBO = null;
			
			misc.dispose();
			vrains.destroy();
			
			dumpData();
			grid.dispose();
		}
	}
	
	/**
	 * Each file is written to its .tmp sibling and moved over the real file only after a
	 * successful close, so a failed write leaves the previous save in place.
	 */
	private void dumpData() {
		File tpf = TMP_PLAYER_DATA_FILE, pf = PLAYER_DATA_FILE;
		DataOutputStream pfdos = null; //player file
		try {
			Calc.ensureWritable(tpf);
			pfdos = new DataOutputStream(new FileOutputStream(tpf));
			
			pfdos.writeShort(PLAYER_DATA_VERSION);
			player.dump(pfdos);
			scenario.dumpObjectivesState(pfdos);
			// Closed explicitly so the data is flushed and the handle released before the rename;
			// forceClose in finally covers the paths where an exception skipped this.
			pfdos.close();
			replace(tpf, pf);
		} catch(IOException e) {
			System.err.println("Failed to write player data file: ");
			e.printStackTrace();
		} finally {
			Calc.forceClose(pfdos);
		}
		
		File twf = TMP_WORLD_DATA_FILE, wf = WORLD_DATA_FILE;
		DataOutputStream wfdos = null; //world file
		try {
			Calc.ensureWritable(twf);
			wfdos = new DataOutputStream(new FileOutputStream(twf));
			
			wfdos.writeShort(WORLD_DATA_VERSION);
			
			final int size = chestStorage.size();
			
			wfdos.writeInt(size); //Amount of chest data records (CDRs)
			// Mirrors the reader in init: every index below size gets a presence flag, and only
			// occupied ones get the marker, index and inventory.
			for(short i = 0; i < size; ++i) {
				boolean hasIndex = chestStorage.containsIndex(i);
				wfdos.writeBoolean(hasIndex); //CDRs
				
				if(hasIndex) {
					wfdos.writeChar('C'); //Verify data side-channel
					wfdos.writeShort(i); //UID
					
					chestStorage.get(i).dump(wfdos);
				}
			}

			wfdos.close();
			replace(twf, wf);
		} catch(IOException e) {
			System.err.println("Failed to write world data file: ");
			e.printStackTrace();
		} finally {
			Calc.forceClose(wfdos);
		}
	}

	@Override
	public void completed() {}

	@Override
	public PauseManager getPauseManager() {
		return pauseMan;
	}

	/**
	 * Stores a new empty inventory and names it with its 1-based number, for example index 0
	 * becomes "Storage1"; the short index is returned widened to long.
	 */
	public long genChestUID(ChunkObject obj) {
		Inventory inventory = new Inventory((String)null);
		short uid = chestStorage.add(inventory);
		inventory.setName("Storage" + (uid+1)); //TODO require player input instead
		return uid;
	}

	/**
	 * The UID is cut to a short, so 65536 looks up index 0; an unknown index gets a fresh, stored
	 * inventory named the same way genChestUID would name it, so callers never receive null.
	 */
	public Inventory getChestByUID(long uid) {
		short index = (short)uid;
		if(!chestStorage.containsIndex(index)) {
			System.err.println("Warning: No chest storage found for uid: " + index + "!");
			
			final Inventory inv = new Inventory("Storage" + (index+1));
			chestStorage.set(index, inv);
			System.out.println("Replacement chest storage for " + index + " successfully created.");
			return inv;
		}
		return chestStorage.get(index);
	}

	/**
	 * Deletes the target first, throwing if it cannot, then renames; if the rename fails it copies
	 * the bytes in 1024-byte chunks and deletes the source, only warning if that delete fails.
	 */
	public static void replace(File from, File to) throws IOException {
		if(to.exists() && !to.delete())
			throw new IOException("Failed to delete old file " + to);

		if(!from.renameTo(to)) {
			System.err.println("Warning: Rename failed for " + from + " to " + to + " using file copying fallback");
			
			try(FileOutputStream copyTo = new FileOutputStream(to)) {
				try(FileInputStream copyFrom = new FileInputStream(from)) {
					byte[] buf = new byte[1024];
					
					int r;
					while((r = copyFrom.read(buf)) != -1)
						copyTo.write(buf, 0, r);
				}
			}
			
			//Remove input file
			if(!from.delete())
				System.err.println("Warning: Failed to delete temp file: " + from);
		}
	}

	@Override
	public void valueChanged(PropertyImmutable<? extends Boolean> property, Boolean oldValue, Boolean newValue) {
		if(scenario.arePrimaryObjectivesComplete()) {
			Audio.play("applause", null, 1, null, 1);
			photoModeAlarm = 2 * 60;
		} else if(photoModeAlarm != 0) {
			Audio.play("groan", null, 1, null, 1);
			Audio.stop("applause");
			photoModeAlarm = 0;
		}
	}
	
	/**
	 * True only while the countdown after completion is still running.
	 */
	public boolean isWinning() {
		if(photoModeAlarm > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Removing the directory makes the next init seed a fresh save from the templates.
	 */
	public static void deleteSave() {
		if(EX_SAVE_DIR.exists()) {
			if(EX_SAVE_DIR.isDirectory())
				deleteRecursiveOrDie(EX_SAVE_DIR);
			else if(!EX_SAVE_DIR.delete())
				throw new RuntimeException(EX_SAVE_DIR + " exists, but is not a directory, and could not be deleted!");
		}
	}
	
	/**
	 * Deletes depth-first and throws at the first file or directory that cannot be removed,
	 * leaving anything not yet visited in place.
	 */
	private static void deleteRecursiveOrDie(File file) {
		for(File f : file.listFiles()) {
			if(f.isDirectory())
				deleteRecursiveOrDie(f);
			else {
				if(!f.delete())
					throw new RuntimeException("The file " + f + " could not be deleted!");
			}
		}
		
		if(!file.delete())
			throw new RuntimeException("The directory " + file + " could not be deleted!");
	}
	
}
