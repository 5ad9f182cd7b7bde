/*
 * Starts the game: main reads command-line flags into static fields, sets up error handling and
 * the working directory, then on the Swing event thread either opens the settings editor or
 * constructs the game directly. Construction creates a running-flag file, builds the top-level
 * panel and frame, loads settings, creates BogusCore with the entry world and shows the window.
 * The flag file is deleted on normal JVM exit, so finding it on the next start is treated as a
 * crash.
 */
package bogus.main;

import bogus.core.BogusCore;
import bogus.core.BogusErrorHandler;
import bogus.core.BogusFrame;
import bogus.settings.Settings;
import bogus.settings.SettingsEditor;

import fenlanix.CaptureErrStream;
import fenlanix.SystemInfo;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import manifold.util.NecessaryEvilUtil;

import owg.util.Calc;
import owg.util.opengl.TTFFontRenderer;

import world.Global;
import world.World;

public class BogusMkII {

	private static final String GAME_RUNNING_FILE = "gamerunning.flag";

	public static String[] args;
	public static boolean exitOnGotoWorldMap = false;
	public static boolean dev = false;
	public static boolean skipIntro = false;
	public static boolean showSettings = false;
	/**
	 * Working directory of the game.
	 */
	public static String DIRECTORY;

	public static BogusMkII bogus;

	public static BogusFrame frame;

	public static JPanel tlp;

	static {
		// Both settings apply process-wide; a dismiss delay of Integer.MAX_VALUE milliseconds
		// keeps tooltips from timing out.
		RepaintManager.setCurrentManager(new CheckThreadViolationRepaintManager());
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
	}

	public static void main(String[] args) {
		NecessaryEvilUtil.bypassJava9Security();

		BogusMkII.args = args;
		for (String arg : args) {
			// Leading dashes and backslashes are stripped and names matched case-insensitively, so
			// "--DEV" sets dev; flags can only be switched on and unknown arguments are ignored.
			while (arg.startsWith("-") || arg.startsWith("\\")) {
				arg = arg.substring(1);
			}

			exitOnGotoWorldMap |= arg.equalsIgnoreCase("exitOnGotoWorldMap");
			dev |= arg.equalsIgnoreCase("dev");
			skipIntro |= arg.equalsIgnoreCase("skipIntro");
			showSettings |= arg.equalsIgnoreCase("showSettings");
		}

		if (!dev) {
			Thread.setDefaultUncaughtExceptionHandler(BogusErrorHandler.instance);
		}

		CaptureErrStream.setup();
		DIRECTORY = Calc.getWorkingDirectory(BogusMkII.class);


		// A thread that only sleeps; as a daemon it never keeps the JVM alive.
		Thread sleeper = new Thread() {
			@Override
			public void run() {
				try {
					sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {}
			}
		};
		sleeper.setPriority(Thread.MIN_PRIORITY);
		sleeper.setDaemon(true);
		sleeper.start();

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				// The flag file left behind means the last run did not exit cleanly
				boolean crashed = new File(DIRECTORY, GAME_RUNNING_FILE).exists();
				if (showSettings || crashed) {
					// The settings editor receives the BogusMkII constructor as a reference so the
					// game can be constructed from there.
					SettingsEditor.showSettingsEditor(crashed, BogusMkII::new);
				}
				else {
					new BogusMkII();
				}
			}
		});
	}

	protected BogusCore makeBogusCore() {
		World def = getEntryWorld();

		BogusCore bogusCore = new BogusCore(tlp, BorderLayout.CENTER, def);
		return bogusCore;
	}

	private static World getEntryWorld() {
		if (!dev) {
			return skipIntro ? World.MAINMENU : World.TITLE;

		} else {
			try {
				// Read relative to the process working directory, not DIRECTORY; the first line
				// must match an enum constant name exactly, so "TITLE" works but " title" does
				// not.
				try (BufferedReader bi = new BufferedReader(new FileReader("DEFAULT_MINIGAME.txt"))) {
					return World.valueOf(bi.readLine());

				}
			} catch (Exception e) {
				// A missing file is normal; any other failure, including an empty file, prints the
				// valid names, and both cases fall back to TEST.
				if (e instanceof FileNotFoundException) {
					System.out.println("No default minigame file, continuing");

				} else {
					System.err.println("Warning: Could not parse default minigame file!");
					System.err.println("Valid values: " + Arrays.toString(World.values()));
					e.printStackTrace();
				}
			}

			return World.TEST;
		}
	}

	protected String getWindowTitle() {
		return "Super Bogus World 2";
	}

	public BogusMkII() {
		File grf = new File(DIRECTORY, GAME_RUNNING_FILE);
		try {
			if (!grf.exists()) {
				grf.createNewFile();
			}
		} catch (IOException err) {
			System.err.println("Failed to create: " + grf);
			err.printStackTrace();
		}
		grf.deleteOnExit();
		System.out.println("Java version: " + SystemInfo.javaVersion);
		System.out.println("Number of cores: " + SystemInfo.numberOfCores);
		System.out.println("Free memory: " + SystemInfo.getFreeMemory());
		System.out.println("Maximum memory: " + SystemInfo.maxMemory);
		System.out.println("Assertions are " + ((SystemInfo.assertionsEnabled) ? "[on]" : "[off]"));

		TTFFontRenderer.FONT_DIRECTORY = Global.fileRelative("res/fonts/");

		bogus = this;
		tlp = new JPanel(new BorderLayout());
		frame = new BogusFrame(tlp, getWindowTitle());

		Settings.settings = Settings.open();

		// Runs after tlp, frame and settings are set up, since BogusCore is built on tlp; the
		// returned core is not kept here.
		makeBogusCore();

		frame.pack();
		frame.setLocationRelativeTo(null);
		// Windowed bounds are seeded from the packed frame only when the saved settings have none.
		if (Settings.settings.windowedBounds == null || Settings.settings.windowedBounds.isEmpty()) {
			Settings.settings.windowedBounds = frame.getWindowedBounds();
		}
		frame.setFullscreen(Settings.settings.isFullscreen);
		frame.addWindowListener(new WindowAdapter() {

			// Closing only disposes the frame; the exit runs from windowClosed, after disposal.
			@Override
			public void windowClosing(WindowEvent e) {
				frame.dispose();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				BogusCore.exitImpl();
			}
		});

		frame.setVisible(true);
	}

}
