/*
 * Hosts the jail minigame. On init it publishes itself as the static instance that entities reach,
 * and builds an 864x486 camera and a map editor. The editor loads the cell map while the JAIL
 * store's sentence counter is above zero, otherwise the station map. Static helpers read and
 * adjust that counter.
 */
package loc.jail;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;

import java.util.Collections;

import owg.util.editor2d.BackgroundColorSetting;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

import world.Global;
import world.World;

public class Jail extends HMinigame implements Editor2D.EditorListener {

	public static final boolean PRODUCTION_BUILD = true;

	public static Jail me;
	public Camera2D camera;
	public Editor2D editor;
	/**
	 * X position for the next player spawned; getBogusOrDefault uses it once and then clears it.
	 */
	public Double overrideBogus;

	public Jail() {
		comicSans.forceInitialization(BogusCore.egl);
	}

	public static double getSentence() {
		return World.JAIL.store().getCounter("sentence");
	}

	public static void sentence(int seconds) {
		// Adds the change and clamps at zero, so a sentence of 5 followed by sentence(-10) stores
		// 0.
		World.JAIL.store().setCounter("sentence", Math.max(getSentence() + seconds, 0));
	}

	public JailedBogus bogus;

	public final TTFFontRenderer comicSans = new TTFFontRenderer(TTFFontRenderer.getFont("comic").deriveFont(0, 16f),
			1.3f, ColorF.BLACK, true);

	public V2D getBogusOrDefault(V2D def) {
		if (overrideBogus != null) {
			// Keeps the default y and clears the override, so only one spawn uses it.
			V2D out = new V2D(overrideBogus, def.y());
			overrideBogus = null;
			return out;
		}

		return def;
	}

	@Override
	public void completed() {

	}

	@Override
	public void initImpl() {
		// Set before the camera and editor are built, because entity constructors read Jail.me.
		me = this;
		camera = new Camera2D(list, new V2D(0, 0), new V2D(864, 486), BogusCore.panel,
				true);
		editor = new Editor2D(list, BogusCore.getCanvas(), Global.contentRelative("levels"),
				Global.contentRelative("levels/"
						+ (World.JAIL.store().getCounter("sentence") > 0 ? "cell" : "station") + ".dat"),
				true, Collections.singleton(this), Editor2D.STEP_NOT_PLACEABLE2D, BackgroundColorSetting.class, null,
				camera, false, "loc");
	}

	@Override
	public int getFps() {
		return 30;
	}

	@Override
	public int getSps() {
		return 30;
	}

	@Override
	public void stateChanged(Editor2D editor, Editor2D.Flag s) {
	}

	@Override
	public void dispose(boolean isGLThread) {
		me = null;
		super.dispose(isGLThread);
	}

}
