/*
 * Hosts the minigame. initImpl publishes the instance in the static me, then creates an 864×486
 * camera and an editor given the level file. Entities such as God and Bogus read Peach.me and
 * register themselves in its fields. dispose clears me, and both frame and step rates are 60.
 */
package mini.peach;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;

import java.awt.Font;

import owg.util.editor2d.BackgroundColorSetting;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

import world.Global;

public class Peach extends HMinigame {
	static final boolean PRODUCTION_BUILD = true;
	public Camera2D camera;
	public Editor2D editor;
	public static final ColorF GREEN = new ColorF("#91AF23");
	public static Peach me;
	public God god;
	public Plant plant;
	public Bogus bogus;
	public Phone phone;

	public final Font myFont = TTFFontRenderer.getFont("comic").deriveFont(
			Font.PLAIN, 20f);
	public final TTFFontRenderer font = new TTFFontRenderer(myFont, GREEN, true);

	public void initImpl() {
		font.forceInitialization(BogusCore.egl);
		me = this;
		camera = new Camera2D(list, V2D.ZERO.clone(), new V2D(864, 486),
				BogusCore.panel, true);
		editor = new Editor2D(list, BogusCore.getCanvas(),
				Global.contentRelative("levels"),
				Global.contentRelative("levels/peach.dat"), true, null,
				Editor2D.STEP_NOT_PLACEABLE2D, BackgroundColorSetting.class,
				null, camera, false, "mini.peach");

	}

	public void destroyAll() {
		// Used by PeachEnd to clear the scene before the ending is created.
		list.destroyAll();
	}

	public void completed() {
	}

	@Override
	public void dispose(boolean isGLThread) {
		super.dispose(isGLThread);

		me = null;
	}

	@Override
	public int getFps() {

		return 60;
	}

	@Override
	public int getSps() {

		return 60;
	}
}
