/*
 * Sets up the arms minigame: a 2D camera and level editor in init2, a counter that runs 0 to 15
 * and wraps each step, and sprites and on/off textures that the placeable entities fetch through
 * Arms.instance(Arms.class).
 */
package mini.arms;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import java.util.Collections;

import mini.owg.OwgMinigame;

import owg.util.editor2d.BackgroundColorSetting;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Arms extends OwgMinigame implements Editor2D.EditorListener {

	public Camera2D camera;
	
	public Editor2D editor;

	@Override
	public void completed() {
		
	}

	@Override
	protected void init2() {
		camera = new Camera2D(
				this.list,
				V2D.ZERO.clone(),
				new V2D(864, 486),
				BogusCore.panel,
				true, -100, 100);
		// The camera is passed in, so it must be built first; this game is the editor's single
		// listener.
		this.editor = new Editor2D(
			this.list,
			BogusCore.getCanvas(),
			Global.contentRelative("levels"),
			null,
			false,
			Collections.singleton(this),
			Editor2D.STEP_NOT_PLACEABLE2D,
			BackgroundColorSetting.class,
			null,
			camera,
			true,
			"mini.pacman.Decal",
			"mini.arms.placeable"
		);
	}
	
	/**
	 * Powered.render divides this by 4 to pick wire texture frame 0 to 3.
	 */
	public byte sixteenstage = 0;
	public static final boolean PLAY = false;
	
	@Override
	public void step() {
		super.step();
		// Wraps after fifteen: 15 becomes (1 + 15) % 16 = 0.
		sixteenstage =
				(byte)((1 + sixteenstage) % (int)16);
	}

	/**
	 * Instance fields, reached by entities through the running game instance rather than built
	 * once per entity.
	 */
	public final Sprite plate = new Sprite("plate");
	public final Sprite wall = new Sprite("rockwall", 0.18f, 0.18f);
	public final Sprite pipe = new Sprite("pipe", Compass.EAST);
	public final Sprite beam = new Sprite("beam", Compass.WEST);
	public final Sprite arrow = new Sprite("arrow", Compass.EAST);
	
	public final Tex on = TextureLib.tex("on");
	public final Tex off = TextureLib.tex("off");

	@Override
	public void stateChanged(Editor2D editor, Editor2D.Flag flag) {
		
	}
}
