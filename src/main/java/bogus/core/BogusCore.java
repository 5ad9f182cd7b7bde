/*
 * Runs the single game core. A panel first shows a loading screen that runs queued startup jobs,
 * then swaps in the OpenGL canvas, and the core tracks the current minigame and the animator that
 * drives every registered drawable. All state sits in static fields reached through the instance
 * in me, so only one core may exist. Switching minigames stops and rebuilds the animator, disposes
 * the old minigame, saves the GL matrix and attribute stacks, and applies the new minigame's core
 * parameters. eglCreated and the canvas form of loadingCompleted must run before the first
 * setMinigame, which uses egl, canvas and renderer.
 */
package bogus.core;

import audio.Audio;
import audio.midi.MidiMusicStream;

import bogus.main.BogusMkII;
import bogus.minigame.MinigameBase;
import bogus.settings.Settings;
import bogus.userInput.Input;

import com.jogamp.opengl.GLAnimatorControl;
import com.jogamp.opengl.GLAutoDrawable;

import fenlanix.entity.py.JythonInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import loader.MiniLoader;

import owg.util.awt.cursor.Cursors;
import owg.util.data.Pair;
import owg.util.editor2d.TypeEditorFactory;
import owg.util.euclidian.V3D;
import owg.util.opengl.Armature;
import owg.util.opengl.AwesomeAnimator;
import owg.util.opengl.EGL3;
import owg.util.opengl.Mtllib;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.Global;
import world.World;
import world.graveyard.Graveyard;

public class BogusCore
{
	/**
	 * Wrapped in a MiniLoader and loaded the first time getMinigame is called.
	 */
	public final WorldImpl defaultMinigame;

	public static JPanel panel;
	protected static BogusCanvas canvas;
	public static BogusRenderer renderer;
	
	/**
	 * Every drawable the animator should drive, kept here so each animator rebuilt in setMinigame
	 * is handed the full list.
	 */
	protected static ArrayList<GLAutoDrawable> drawables;
	protected static AwesomeAnimator animator;

	private static CoreParams coreParams;
	private static MinigameBase currentMinigame;
	static boolean booted = false; // whether the default minigame has been loaded
	/**
	 * Set by the audio startup job and volatile so the write is seen across threads; exitImpl
	 * disposes audio only once it is true.
	 */
	private static volatile boolean audioInitd = false;

	public static EGL3 egl;

	public static BogusCore me;

	public BogusCore(JPanel parent, Object constraints, WorldImpl defaultMinigame) {
		// The statics below are shared by the whole program, so a second core would overwrite
		// them; the assertion fires only when assertions are enabled.
		assert me == null : "Multiple BogusCores are not supported!";
		me = this;

		panel = new JPanel();
		panel.setPreferredSize(new Dimension(864, 486));
		panel.setMinimumSize(new Dimension(1, 1));
		panel.setLayout(new BorderLayout());
		drawables = new ArrayList<GLAutoDrawable>();

		// Editor file names are resolved against the content directory.
		TypeEditorFactory.fileTransform = (String fname) -> Global.contentRelative(fname);
		
		// A FIFO queue of labelled startup jobs handed to the LoadingPanel; audio is queued first,
		// ahead of the soundfont job that registers a music type with Audio.
		Queue<Pair<String, Runnable>> jobs = new LinkedList<Pair<String, Runnable>>();
		jobs.add(new Pair<String, Runnable>("Initializing Audio System", new Runnable() {
			@Override
			public void run() {
				Audio.init(Settings.settings.useOpenAL, Settings.settings.jsAudioFrameRate,
						Settings.settings.jsAudioBufferMultiplier, 1, 1, new File(BogusMkII.DIRECTORY));
				Audio.loadDir(Global.fileRelative("res/sounds"), 0);
				audioInitd = true;
			}
		}));
		this.defaultMinigame = defaultMinigame;
		// Soundfont and Jython loading are skipped in dev mode.
		if (!BogusMkII.dev) {
			jobs.add(new Pair<String, Runnable>("Loading Soundfont", new Runnable() {
				@Override
				public void run() {
					MidiMusicStream.initialize(Global.fileRelative("res/A320U.sf2"), null);
					Audio.registerMusicType(MidiMusicStream.class, new String[] { "mid", "midi" });
				}
			}));
			jobs.add(new Pair<String, Runnable>("Initializing Jython", (Runnable)JythonInitializer::initializeJython));
		}
		jobs.add(new Pair<String, Runnable>("Loading Texture Data", new Runnable() {
			@Override
			public void run() {
				TextureLib.loadDir(Global.fileRelative("res/sprites"), Settings.settings.forcePOTS);
			}
		}));

		LoadingPanel loadingPanel = new LoadingPanel(this, jobs);
		panel.add(loadingPanel, BorderLayout.CENTER);
		parent.add(panel, constraints);
		// Saved world and graveyard data are read synchronously here, while the jobs above are
		// only queued.
		load();
	}
	
	/**
	 * setMinigame and disposeMinigame call egl, so it must be set before the first minigame is
	 * loaded.
	 */
	public void eglCreated(EGL3 egl) {
		BogusCore.egl = egl;
	}

	public Dimension getMinimumWindowDimension() {
		return new Dimension(872, 512);
	}

	// Replaces the loading panel with the canvas once loading has finished
	protected static void loadingCompleted(BogusCanvas canvas, BogusRenderer renderer) {
		// Default parameters until a minigame supplies its own through setCoreParams.
		coreParams = new CoreParams();
		addDrawable(canvas);
		BogusCore.canvas = canvas;
		BogusCore.renderer = renderer;
		// Invalidating before the swap and validating after it makes the layout recompute with the
		// canvas filling the center.
		panel.removeAll();
		panel.invalidate();
		panel.add(canvas, BorderLayout.CENTER);
		panel.validate();
		panel.repaint();
		canvas.requestFocus();
		// Turning off focus traversal lets Tab and similar keys reach the input handler instead of
		// moving focus.
		canvas.setFocusTraversalKeysEnabled(false);
		Input.register(canvas);
	}

	public static BogusCanvas getCanvas() {
		return canvas;
	}

	static void loadMinigame(WorldImpl world) {
		setMinigame(new MiniLoader(world));
	}

	/**
	 * Loads lazily: the first call loads a MiniLoader for defaultMinigame and sets booted, and
	 * later calls just return whatever currentMinigame holds.
	 */
	public static MinigameBase getMinigame() {
		if (!booted) {
			loadMinigame(me.defaultMinigame);
			booted = true;
		}
		return currentMinigame;
	}

	private static void setMinigame(MinigameBase minigame) {
		System.out.println(new StringBuilder("setMinigame(").append(minigame.getClass().getSimpleName()).append(")").toString());
		// The old animator is stopped and emptied first so no frame renders while the minigame is
		// being swapped.
		if (animator != null) {
			animator.stop();
			for (GLAutoDrawable d : drawables) {
				animator.remove(d);
			}
		}
		animator = null;
		assert minigame != null : "Cannot set minigame to null";
		assert V3D.testStandardVectors() : "Standard vectors cannot be transmogrified";
		// Music is stopped here, and its frequency and volume are reset to 1 below, so each
		// minigame starts from neutral audio settings.
		Audio.stopMusic(0);

		if (currentMinigame != null)
			disposeMinigame();

		// Saves the GL matrix and attribute state; disposeMinigame pops the same stacks, so each
		// setMinigame must be matched by exactly one disposal.
		egl.modelviewMatrix().push();
		egl.projectionMatrix().push();
		egl.textureMatrix().push();
		egl.pushAttribs(-1L);
		
		Audio.musicFrequency = 1.0f;
		Audio.musicVolume = 1.0f;
		
		currentMinigame = minigame;
		currentMinigame.init();
		// The animator is built after init from the current drawable list; setCoreParams
		// dereferences animator, so it must come after this line, and the animator starts only
		// once it is configured.
		animator = new AwesomeAnimator(true, -1, drawables.toArray(new GLAutoDrawable[drawables.size()]));
		animator.setUncaughtExceptionHandler(getAnimatorExceptionHandler());
		setCoreParams(currentMinigame.getCoreParams());

		animator.start();
	}

	/**
	 * Reuses the default thread handler only if it also implements the GL animator interface, as
	 * BogusErrorHandler does; otherwise null is passed to the animator.
	 */
	private static GLAnimatorControl.UncaughtExceptionHandler getAnimatorExceptionHandler() {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

		if (handler instanceof GLAnimatorControl.UncaughtExceptionHandler)
			return (GLAnimatorControl.UncaughtExceptionHandler) handler;
		return null;
	}

	/**
	 * Restores the GL state pushed in setMinigame, resets the viewport to the canvas size, then
	 * disposes the minigame with argument true. The shared material, model and armature caches are
	 * cleared only when the minigame being left is not a MiniLoader.
	 */
	static void disposeMinigame() {
		
		egl.modelviewMatrix().pop();
		egl.projectionMatrix().pop();
		egl.textureMatrix().pop();
		egl.popAttribs();
		egl.setViewport(0, 0, canvas.getWidth(), canvas.getHeight());
		
		currentMinigame.dispose(true);

		if(!(currentMinigame instanceof MiniLoader)) {
			Mtllib.clear();
			ObjModel.clear();
			Armature.clear();
		}
		
		currentMinigame = null;
	}

	/**
	 * Pushes the parameters to audio, input, the cursor and the animator, and needs a non-null
	 * animator and canvas. With vertical sync on, -1 is passed as the target FPS instead of
	 * coreParams.targetFPS.
	 */
	public static void setCoreParams(CoreParams c) {
		coreParams = c;
		Audio.setConstants(coreParams.targetSPS, coreParams.oneMeter, Global.getCurrentMusicDirectory());
		Input.setConstants(coreParams.preferredMouseDimension, coreParams.preserveMouseAspect);
		setMouseVisible(coreParams.mouseVisible);
		animator.setTargetFPS((Settings.settings.verticalSync) ? -1 : coreParams.targetFPS);
		resetAnimatorTiming();
	}

	public static void setMouseVisible(boolean mouseVisible) {
		if (mouseVisible)
			canvas.setCursor(Cursors.DEFAULT_CURSOR);
		else
			canvas.setCursor(Cursors.NO_CURSOR);
	}

	/**
	 * Any cursor other than NO_CURSOR counts as visible, including a custom one.
	 */
	public static boolean getMouseVisible() {
		if (canvas.getCursor() != Cursors.NO_CURSOR)
			return true;
		return false;
	}

	public static void loadingCompleted(MinigameBase instance) {
		setMinigame(instance);
	}

	/**
	 * With no animator, falls back to milliseconds taken from System.nanoTime; for example,
	 * 5,000,000,000 ns gives 5000.
	 */
	public static long getTargetTimestamp() {
		if(animator==null)
			return System.nanoTime() / 1000000;
		return animator.getTargetTimestamp();
	}

	public static int getTargetFPS() {
		return coreParams.targetFPS;
	}

	public static int getActualFPS() {
		return Math.round(animator.getLastFPS());
	}

	public static int getTargetSPS() {
		return coreParams.targetSPS;
	}

	public static int getActualSPS() {
		return Math.round(renderer.getLastSPS());
	}

	// Restarts the renderer clock and the animator's FPS counter
	public static void resetAnimatorTiming() {
		renderer.restartClock();
		if (animator != null)
			animator.resetFPSCounter();
	}

	/**
	 * Always recorded in drawables so the next animator picks it up, and also added to the running
	 * animator if one exists.
	 */
	public static void addDrawable(GLAutoDrawable drawable) {
		drawables.add(drawable);
		if (animator == null)
			return;
		animator.add(drawable);
	}

	public static void removeDrawable(GLAutoDrawable drawable) {
		drawables.remove(drawable);
		if (animator == null)
			return;
		animator.remove(drawable);
	}

	public static float getInterp() {
		return renderer.getInterp();
	}

	public static Dimension getPreferedMouseDimension() {
		return coreParams.preferredMouseDimension;
	}

	/**
	 * Saves, disposes the current minigame, then either exits or loads the world track through a
	 * MiniLoader.
	 */
	static void returnToMap() {
		System.out.println("returnToMap()");
		save();
		if(currentMinigame != null)
			disposeMinigame();
		if (BogusMkII.exitOnGotoWorldMap){
			currentMinigame = null;
			exit();
		}else
			loadMinigame(World.TRACK);
	}

	/**
	 * Does nothing when no minigame is running; otherwise it marks the world complete and notifies
	 * the minigame before returning to the map.
	 */
	static void winMinigame() {
		if(currentMinigame == null)
			return;
		World.current.complete();
		currentMinigame.completed();
		returnToMap();
	}

	private static void save() {
		Settings.settings.save();
		World.write();
		Graveyard.write();
	}

	private static void load() {
		World.read();
		Graveyard.read();
	}
	
	/**
	 * Only hides and disposes the main frame on the Swing thread; it does not save or call
	 * System.exit, which exitImpl does.
	 */
	public static void exit() {
		System.out.println("exit()");
		SwingUtilities.invokeLater(() -> {
			BogusMkII.frame.setVisible(false);
			BogusMkII.frame.dispose();
		});
	}

	/**
	 * Saves, disposes the minigame with argument false unless the renderer is already disposed,
	 * releases audio only if its startup job finished, then ends the JVM with status 0.
	 */
	public static void exitImpl() {
		System.out.println("exitImpl()");
		save();
		if(currentMinigame != null && !renderer.isDisposed())
			currentMinigame.dispose(false);
		if(audioInitd)
			Audio.dispose();
		else
			System.out.println("Game closed before Audio was initialized.");
		System.out.println("System.exit(0)");
		System.exit(0);
	}
}
