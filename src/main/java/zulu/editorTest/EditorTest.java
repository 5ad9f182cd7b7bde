/*
 * Runs the editor test as a minigame. init creates a tree-based instance list, a camera over it
 * and an Editor2D bound to the list and camera. Each step and render is passed straight to the
 * list. init must run before step, render or dispose, because all three use list.
 */
package zulu.editorTest;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.minigame.MinigameBase;
import bogus.minigame.PauseManager;

import owg.util.editor2d.BackgroundColorSetting;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

import world.Global;

public class EditorTest implements MinigameBase {
	public InstanceList list;
	public Editor2D ed;
	public Camera2D cam;
	
	@Override
	public void init() {
		list = new TreeInstanceList();
		// The camera starts at the origin with a 320 by 240 view on the core canvas.
		cam = new Camera2D(list, new V2D(), new V2D(320, 240), BogusCore.getCanvas(), true);
		cam.clearColor = ColorF.BOGUSBLUE;
		// The editor shares list and cam with this minigame and gets this object as an argument,
		// so entities it creates land in the same list that step and render iterate.
		ed = new Editor2D(list, BogusCore.getCanvas(), Global.contentRelative("editor"), null, false, null, Editor2D.STEP_ONLY_EDITOR, BackgroundColorSetting.class, this, cam, true, "zulu.editorTest");
	}
	
	@Override
	public CoreParams getCoreParams() {
		return new CoreParams();
	}
	
	@Override
	public void step() {
		list.step();
	}
	
	@Override
	public void render() {
		// Clears to gray before the list renders. This is separate from cam.clearColor, which is
		// set in init.
		BogusCore.egl.clearScreen(ColorF.GRAY);
		list.render();
	}
	
	@Override
	public void dispose(boolean isGLThread) {
		list.destroyAll();
	}

	@Override
	public void completed() {}

	@Override
	public PauseManager getPauseManager() {
		// Returns null, so this minigame supplies no pause manager.
		return null;
	}
}
