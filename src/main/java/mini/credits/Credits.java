/*
 * Runs the credits sequence as a minigame, with a level editor attached to a level file. When play
 * mode starts it builds the song, an inner instance list drawn with a drop shadow, a staff roll
 * and a video slideshow. It then starts the music, and each step checks whether the song has
 * ended, which ends the minigame. One single-thread executor is made in init2 and handed to the
 * staff roll and the slideshow for background work, then shut down in dispose2. Entering edit mode
 * drops the play-mode objects and stops the music.
 */
package mini.credits;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.ReturnToMapException;

import fenlanix.entity.py.JythonInitializer;
import fenlanix.util.FileUtils;
import fenlanix.util.GaussianBlur;
import fenlanix.util.GaussianBlurImpl;
import fenlanix.util.LerpedCamera2D;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mini.owg.OwgMinigame;

import owg.util.ComponentDimensionSupplier;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

import world.Global;
import world.World;

public class Credits extends OwgMinigame implements Editor2D.EditorListener {
	public static final int HUD_MAX_DEPTH = -1000;
	
	private Camera2D camera;
	/**
	 * Has one worker thread, so the tasks given to it run one at a time in the order they were
	 * submitted. It is null until init2 runs, which dispose2 checks for.
	 */
	private ExecutorService executorService;
	/**
	 * Null until play mode first starts; songHasEnded treats null as "not ended", so step never
	 * leaves the minigame before a song exists.
	 */
	public Song song;
	public InstanceList dropShadowInstanceList;
	public Slideshow<String> slideshow;
	
	@Override
	public void completed() {
	}
	
	@Override
	protected void dispose2(boolean isGLThread) {
		super.dispose2(isGLThread);
		if (executorService == null)
			return;
		
		// shutdownNow tries to interrupt the running task and hands back the queued tasks that
		// never ran, which are only logged here.
		Collection<Runnable> unstartedTasks = executorService.shutdownNow();
		if (unstartedTasks.size() == 0)
			return;
		
		System.out.println("The following tasks were never started: " + Arrays.toString(unstartedTasks.toArray()));
	}
	
	@Override
	protected void init2() {
		JythonInitializer.initializeJython();
		
		// The 864x486 view size matches the hard-coded orthographic extents used by DropShadow and
		// the slideshow layout.
		camera = new LerpedCamera2D(list, new V2D(), new V2D(864, 486), new ComponentDimensionSupplier(BogusCore.panel), true, -1, 1, BogusCore::getInterp);
		camera.clearColor = ColorF.CYAN;
		
		executorService = Executors.newFixedThreadPool(1);
		
		newEditor(camera, new File(Global.contentRelative("levels"), "test.dat"), CreditsRoomSettings.class);
	}
	
	@Override
	protected void getEditorPackages(ArrayList<String> dst) {
		dst.add("fenlanix.entity");
	}
	
	@Override
	protected boolean getEditorStartImmediately(File startFile) {
		// Start in the editor unless the credits are the default minigame.
		if (BogusCore.me.defaultMinigame != World.CREDITS)
			return true;
		return false;
	}

	@Override
	public void stateChanged(Editor2D editor, Editor2D.Flag flag) {
		switch (flag) {
		case EDIT_MODE_STARTED: onEditModeStarted(); break;
		case PLAY_MODE_STARTED: onPlayModeStarted(); break;
		default: break;
		}
	}
	
	private void onPlayModeStarted() {
		int stepsPerSecond = getCoreParams().targetSPS;
		
		// The song length in seconds is turned into game steps and truncated; at 60 steps per
		// second this gives 196.074 * 60 = 11764.44, so 11764 steps. The same count is passed to
		// the staff roll.
		int songLengthSteps = (int)(196.074F * stepsPerSecond);
		song = SongImpl.create(list, "credits.ogg", songLengthSteps);
		
		File creditsHtmlFile = Global.contentRelative("credits.html");
		String creditsHtmlText = FileUtils.readAllTextOrDefault(creditsHtmlFile, "<p>This is an error</p>");
		
		// A new list is made on each play start; DropShadow steps and renders it, so entities
		// added to it are driven only through that shadow entity.
		dropShadowInstanceList = new TreeInstanceList();
		
		GaussianBlur gaussianBlur = GaussianBlurImpl.create(list, 256, 1024);
		new DropShadow(list, -1001, dropShadowInstanceList, gaussianBlur);
		
		// The staff roll goes into the shadowed list and receives the credits HTML (or the
		// fallback paragraph if the file can't be read), the shared executor and the song length
		// in steps.
		StaffRoll.create(dropShadowInstanceList, 0, executorService, creditsHtmlText, 1024, 1024, songLengthSteps);
		
		MaskedVideoRenderer maskedVideoRenderer = MaskedVideoRenderer.create();
		File videosDirectory = Global.contentRelative("videos");
		slideshow = SlideshowImpl.create(dropShadowInstanceList, -10, executorService, maskedVideoRenderer, stepsPerSecond, videosDirectory);
		
		BogusCore.resetAnimatorTiming();
		// The song starts last, after every play-mode object exists.
		song.start();
	}
	
	private void onEditModeStarted() {
		dropShadowInstanceList = null;
		slideshow = null;
		Audio.stopMusic(0);
	}
	
	public boolean songHasEnded() {
		if (song == null)
			return false;
		return song.hasEnded();
	}
	
	@Override
	public void step() {
		super.step();
		
		// Checked after super.step, so the step in which the song ends still runs fully before the
		// exception leaves the minigame.
		if (songHasEnded())
			throw new ReturnToMapException();
	}
}
