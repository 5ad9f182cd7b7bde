/*
 * A bridge minigame built on a 2D level editor. The constructor chooses the first level from
 * demolitionMode. init2 loads the shader, cursor, sprites and camera, then creates the editor with
 * this class as its listener. stateChanged tears down the grid, BridgeEditor and water when a map
 * is destroyed and rebuilds them when one starts, and only when the room's generateCrap setting is
 * on. next and prev follow the level chain in the room settings, and at an empty link they award a
 * medal and throw ReturnToMapException.
 */
package mini.bridge;

import audio.Audio;
import audio.midi.MidiMusicStream;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.core.flow.ReturnToMapException;
import bogus.settings.Settings;
import bogus.userInput.AbstractInput;
import bogus.userInput.Input;

import fenlanix.Fenlanix;

import java.awt.Dimension;
import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;

import mini.owg.OwgEntity2D;
import mini.owg.OwgMinigame;
import mini.sleuth.PaintedTerrain;
import mini.sleuth.PaintedTerrainMinigame;

import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

@SuppressWarnings("serial")
public class Bridge extends OwgMinigame implements Editor2D.EditorListener, PaintedTerrainMinigame {

	/**
	 * The grid spacing also serves as METER, the world units per meter.
	 */
	public static final double grid = 16d;
	final File FIRST_LEVEL;

	public static final float METER = (float) grid;
	public static final double G = 0.0436d;

	public static final String ERROR_C_HEX = "#FF0000";
	public static final ColorF ERROR_C = new ColorF(ERROR_C_HEX);

	/**
	 * This may hold an InputRecorder; stateChanged puts the live input back when a map is
	 * destroyed.
	 */
	public AbstractInput input = Input.INSTANCE;
	public Camera2D camera;
	public Editor2D editor;
	public BridgeEditor bridgeEditor;
	public Water water;
	public GridRenderer gridRenderer;
	public LinkedHashSet<Selectable> selectables;

	public Tex cursorTex;
	public V2D cursor;

	public boolean started;
	public boolean demolitionMode;

	public ShaderProgram wobble;

	public Bridge() {
		this(false);
	}

	protected Bridge(boolean dm) {
		demolitionMode = dm;
		FIRST_LEVEL = Global.contentRelative(dm ? "levels/intro2.dat" : "levels/intro.dat");
	}

	@Override
	protected void init2() {
		wobble = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/wobble.frag"));

		selectables = new LinkedHashSet<Selectable>();

		cursorTex = TextureLib.tex(demolitionMode ? "paw" : "claw");
		cursorTex.origin.setLocation(6, 6);
		cursor = new V2D();
		started = false;
		bridgeEditor = null;
		gridRenderer = null;

		// The MIDI type is registered only once; later demolition sessions find the key already
		// present.
		if (demolitionMode && !Audio.musicTypes.containsKey("mid")) {
			MidiMusicStream.initialize(Global.fileRelative("res/A320U.sf2"), null);
			Audio.registerMusicType(MidiMusicStream.class, "mid", "midi");
		}

		registerIndividual(new TerrainRenderer(list));

		Global.addContentSprites(TextureLib.loadDir(Global.contentRelative("paints"), Settings.settings.forcePOTS));
		Global.addContentSprites(TextureLib.loadDir(Global.contentRelative("strokes"), Settings.settings.forcePOTS));

		camera = new Camera2D(list, V2D.ZERO.clone(), new V2D(width(), height()), BogusCore.panel, true);
		camera.clearColor = new ColorF(0x80B1CB, false);

		editor =
				  new Editor2D(
							 list, BogusCore.getCanvas(), //
							 Global.contentRelative("levels"), FIRST_LEVEL, FIRST_LEVEL != null, //
							 Collections.singleton((Editor2D.EditorListener) this), //
							 Editor2D.STEP_NOT_PLACEABLE2D, BridgeRoomSettings.class,//
							 null, camera, FIRST_LEVEL == null, //
							 "mini.bridge", "mini.sleuth.game.entities.placeable.Stroke");

		// A water instance is created only if none exists yet.
		if (water == null && getSettings().generateCrap.get())
			water = new Water(list, this);
	}

	@Override
	public Class<? extends PaintedTerrain> getPaintedTerrainClass() {
		return TerrainRenderer.class;
	}

	@Override
	public InstanceList getList() {
		return list;
	}

	@Override
	public CoreParams getCoreParams() {
		return new CoreParams(60, 60, METER, new Dimension(width(), height()), true, false);
	}

	@Override
	public void completed() {
	}

	/**
	 * prevLevel is empty on the first level; in demolition mode, stepping back past it earns the
	 * destroy medal before leaving.
	 */
	public void prev() {
		String prev = getSettings().prevLevel.get();
		if (!prev.isEmpty())
			editor.gotoMap(new File(editor.workingDir, prev));
		else {
			if (demolitionMode)
				BridgeDestroySpawner.destroyWinMedal.award();
			throw new ReturnToMapException();
		}
	}

	/**
	 * nextLevel is empty on the last level; in normal mode, stepping past it earns the win medal
	 * before leaving.
	 */
	public void next() {
		String next = getSettings().nextLevel.get();
		if (!next.isEmpty())
			editor.gotoMap(new File(editor.workingDir, next));
		else {
			if (!demolitionMode)
				BridgeSpawner.winMedal.award();
			throw new ReturnToMapException();
		}
	}

	@Override
	public void stateChanged(Editor2D ed, Editor2D.Flag flag) {
		editor = ed;
		if (flag == Editor2D.Flag.DESTROYING_CURRENT_MAP_STATE) {
			if (input != Input.INSTANCE)
				input = Input.INSTANCE;
			started = false;
			// The terrain is marked dirty so that it rebuilds for the next map.
			getIndividual(TerrainRenderer.class).dirty();
			getIndividual(TerrainRenderer.class).dirtyModels();
			if (gridRenderer != null)
				gridRenderer.destroy();
			gridRenderer = null;
			if (bridgeEditor != null)
				bridgeEditor.destroy();
			bridgeEditor = null;
			clearKeys();
		} else if (flag == Editor2D.Flag.MAP_STARTED) {
			started = true;
			// Any water left over from init2 or a previous map is replaced.
			if (water != null)
				water.destroy();
			if (getSettings().generateCrap.get()) {
				TerrainRenderer ter = getIndividual(TerrainRenderer.class);
				ter.dirty();
				ter.dirtyModels();
				ter.setColor(new ColorF(getSettings().terrainColor.get()));
				gridRenderer = new GridRenderer(list, this);
				bridgeEditor = new BridgeEditor(list, this, demolitionMode);
				water = new Water(list, this);
			} else
				water = null;
			System.gc();
		}
	}

	@Override
	public void step() {
		// The recorder advances only on unpaused steps, and before the cursor read, so the cursor
		// uses that step's recorded mouse position.
		if (input instanceof InputRecorder && !isPaused())
			((InputRecorder) input).beginStep();

		cursor.set(input.getMouseX(), input.getMouseY());

		super.step();
	}

	@Override
	public void render() {
		modifyCounter(Seaweed.class, 1);

		super.render();

		if (started && getSettings().generateCrap.get() && !isPaused()) {
			float cursorScale = 0.5f;
			BogusCore.egl.setColor(ColorF.WHITE);
			// Frame 1 of the cursor shows while mouse button 1 or 3 is held.
			OwgEntity2D.drawTexture(cursorTex, (input.checkButton(1) || input.checkButton(3)) ? 1 : 0, cursor, 0, 0, cursorTex.width * cursorScale, cursorTex.height
					* cursorScale, 0);
		}
	}

	/**
	 * Even-odd crossing test over the segments between each FixedPoint and its next point. Each
	 * segment whose line at x lies above y toggles the result.
	 */
	public boolean isInsideTerrain(double x, double y) {
		boolean inside = false;
		for (FixedPoint t1 : getAllIndividuals(FixedPoint.class)) {
			FixedPoint t2 = t1.getNext();
			if (t2 == null)
				continue;
			double x1, y1;
			double x2, y2;

			// Endpoints are ordered by x so that the half-open range [x1, x2) counts a shared
			// vertex once and never admits a vertical segment, which avoids dividing by zero.
			if (t1.pos.p[0] > t2.pos.p[0]) {
				x1 = t2.pos.p[0];
				y1 = t2.pos.p[1];
				x2 = t1.pos.p[0];
				y2 = t1.pos.p[1];
			} else {
				x1 = t1.pos.p[0];
				y1 = t1.pos.p[1];
				x2 = t2.pos.p[0];
				y2 = t2.pos.p[1];
			}

			if (t2 != null && x >= x1 && x < x2 && (y > y1 || y > y2)) {
				double dx = x2 - x1;
				double dy = y2 - y1;
				double xoff = x - x1;
				// For example, segment (0,10)-(20,30) with point (5,20) gives ypt = 10 + 20*5/20 =
				// 15, and 20 > 15 toggles.
				double ypt = y1 + (dy * xoff / dx);
				if (y > ypt)
					inside = !inside;
			}
		}
		return inside;
	}

	public BridgeRoomSettings getSettings() {
		// The cast assumes that the editor was built with BridgeRoomSettings, as init2 does.
		return (BridgeRoomSettings) editor.getRoomSettings();
	}

}
