package bogus.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bogus.core.BogusCore;
import bogus.settings.Settings;
import fenlanix.deprecated.HMinigame;
import mini.ads.Ads;
import owg.util.Calc;

/**
 * Starts the program through BogusMkII.main, each time in its own JVM whose working directory is a
 * temporary folder holding a link to res/: the game's state is static, and its settings and save
 * files go to the working directory.
 */
public class BogusMkIIStartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Matches text such as "Renderer events for title.mainmenu.MainMenu@1a2b: (121/120 steps,
	 * 31/30 renders)". Groups 2 and 3 are steps begun and completed, groups 4 and 5 renders begun
	 * and completed.
	 */
	private static final Pattern EVENTS = Pattern.compile("Renderer events for ([\\w.$]+)@\\w+: \\((\\d+)/(\\d+) steps, (\\d+)/(\\d+) renders\\)");

	/**
	 * With skipIntro the main menu steps and renders; closing the window saves the settings and
	 * removes the crash flag.
	 */
	@Test
	public void skipIntroReachesMainMenu() throws Exception {
		File dir = tmp.getRoot();
		// No branch in main matches "start", so the game side goes straight to the main menu wait
		// and the close.
		String log = runGame(dir, new ArrayList<>(), "start", "skipIntro");
		assertTrue(log, log.contains("Renderer events for title.mainmenu.MainMenu@"));
		assertFalse("crash flag left behind", new File(dir, "gamerunning.flag").exists());
		assertTrue(log, new File(dir, "settings/settings.txt").exists());
	}

	/**
	 * A crash flag left behind opens the settings editor first; a value changed there is saved
	 * and read by the game its Start button starts.
	 */
	@Test
	public void settingsEditorSavesForTheStart() throws Exception {
		File dir = tmp.getRoot();
		// Made before the launch so the game finds it at startup.
		new File(dir, "gamerunning.flag").createNewFile();
		String log = runGame(dir, new ArrayList<>(), "settings", "skipIntro");
		assertTrue(log, log.contains("Writing settings to disk"));
		// Printed by the game side once the main menu runs, so it shows the value the started game
		// read.
		assertTrue(log, log.contains("verticalSync read: true"));
	}

	/** OPTIONS, DATA, ERASE in the main menu removes the save files. */
	@Test
	public void eraseRemovesSaveData() throws Exception {
		File dir = tmp.getRoot();
		// The game side checks this file by the relative path save/old.sav, which works because
		// its working directory is dir.
		File old = new File(dir, "save/old.sav");
		old.getParentFile().mkdirs();
		old.createNewFile();
		String log = runGame(dir, new ArrayList<>(), "erase", "skipIntro");
		assertTrue(log, log.contains("save data erased"));
		assertFalse(old.exists());
	}

	/** Runs the game side below in dir with the given JVM arguments, mode and game arguments. */
	public static String runGame(File dir, List<String> jvm, String... args) throws Exception {
		List<String> withAssertions = new ArrayList<>(jvm);
		// Makes the game's assert statements active.
		withAssertions.add("-ea");
		return GameProcess.run(dir, 150, BogusMkIIStartTest.class, withAssertions, args);
	}

	/**
	 * The game side: BogusMkII.main with the arguments after the mode, then as a player would: the
	 * mode's input, and a close of the window once the world has stepped and rendered with every
	 * step and render completed but the one in progress.
	 */
	public static void main(String[] args) throws Exception {
		String mode = args[0];
		// Control comes back here while the game runs on its own threads, so the code below plays
		// alongside it.
		BogusMkII.main(Arrays.copyOfRange(args, 1, args.length));
		if (mode.equals("settings")) {
			JLabel vsync = find(JLabel.class, l -> l.getText().equals("Vsync"));
			Container grid = vsync.getParent();
			// The Vsync control is the component right after its label in the same grid.
			click((AbstractButton) grid.getComponent(Arrays.asList(grid.getComponents()).indexOf(vsync) + 1));
			click(find(AbstractButton.class, b -> "Start Game".equals(b.getText())));
		}
		// Every mode except "ads" waits for the main menu.
		String world = mode.equals("ads") ? "mini.ads.Ads" : "title.mainmenu.MainMenu";
		running(world, 60);
		System.out.println("verticalSync read: " + Settings.settings.verticalSync);
		if (mode.equals("erase")) {
			// Each key takes about 300 ms: 150 ms held, then 150 ms after release.
			for (int k : new int[] {KeyEvent.VK_DOWN, KeyEvent.VK_ENTER, KeyEvent.VK_ENTER, KeyEvent.VK_UP, KeyEvent.VK_ENTER})
				key(k);
			// Polls up to 50 times at 100 ms, about 5 s.
			for (int i = 0; i < 50 && new File("save/old.sav").exists(); i++)
				Thread.sleep(100);
			// The save folder must still exist: the erase is expected to remove the files, not the
			// folder.
			if (!new File("save/old.sav").exists() && new File("save").isDirectory())
				System.out.println("save data erased");
		}
		if (mode.equals("ads")) {
			// Through Borgus's messages to the shop, the first drawing placed until the score
			// allows the export, then the export; the upload thread is waited for.
			for (int i = 0; i < 200 && (Ads.me.shop == null || !Ads.me.shop.active()); i++)
				mouse(100, 100);
			for (int i = 0; i < 12; i++)
				mouse(24, 458);
			mouse(64, 8);
			// Needs the system property "kept", passed as a -D argument to this JVM; without it
			// new File throws NullPointerException.
			File kept = new File(System.getProperty("kept"));
			// Waits up to 10 s for the upload to leave a file there.
			for (int i = 0; i < 100 && kept.list().length == 0; i++)
				Thread.sleep(100);
		}
		if (mode.equals("crash")) {
			// Every later step throws, which brings up the game's crash handler.
			HMinigame.me.list.setStepCondition(e -> { throw new IllegalStateException("crash in a step"); });
			// Every dialog of the crash handler answered yes or OK, until its exit ends the JVM.
			for (;;) {
				// Only dialogs that have no value yet, so one already answered is not picked
				// again.
				JOptionPane o = find(JOptionPane.class, d -> d.getValue() == JOptionPane.UNINITIALIZED_VALUE);
				System.out.println("dialog: " + o.getMessage());
				SwingUtilities.invokeAndWait(() -> o.setValue(JOptionPane.YES_OPTION));
			}
		}
		// The step count is cumulative, so this waits until 180 steps have completed in total, 120
		// more than the first wait.
		Matcher m = running(world, 180);
		System.out.println(m.group());
		// A gap above 1 means something besides the step or render in progress did not finish;
		// exit 5 fails the test.
		if (Long.parseLong(m.group(2)) - Long.parseLong(m.group(3)) > 1 || Long.parseLong(m.group(4)) - Long.parseLong(m.group(5)) > 1)
			System.exit(5);
		// As the window's close button does: closing disposes the frame, which exits.
		SwingUtilities.invokeLater(() -> BogusMkII.frame.dispatchEvent(new WindowEvent(BogusMkII.frame, WindowEvent.WINDOW_CLOSING)));
		// Gives the close 30 s to end the JVM; if it has not, exit 3 fails the test.
		Thread.sleep(30000);
		System.out.println("window close did not exit");
		System.exit(3);
	}

	/** Waits until the world has taken the given number of steps and 10 renders. */
	static Matcher running(String world, int steps) throws InterruptedException {
		// 90 s limit. On timeout the JVM exits with 2, so callers never get null.
		long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			// Until a renderer exists, the text cannot match and the loop keeps waiting.
			Matcher m = EVENTS.matcher(BogusCore.renderer == null ? "" : BogusCore.renderer.getEventsText());
			// Only the first match in the text is read, so the world must be the first one listed
			// there.
			if (m.find() && m.group(1).equals(world) && Long.parseLong(m.group(3)) >= steps && Long.parseLong(m.group(5)) >= 10)
				return m;
		}
		System.out.println(world + " did not run: " + (BogusCore.renderer == null ? "no renderer" : BogusCore.renderer.getEventsText()));
		System.exit(2);
		return null;
	}

	/** Presses and releases a key on the game's canvas, each for a few steps. */
	static void key(int code) throws Exception {
		for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
			Component c = BogusCore.getCanvas();
			// Sent on the event thread and waited for, so press and release arrive in order.
			SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
			Thread.sleep(150);
		}
	}

	/** Moves the mouse to x, y of the game's 864x486 view and clicks button 1 there. */
	static void mouse(int x, int y) throws Exception {
		Component c = BogusCore.getCanvas();
		Rectangle r = Calc.computeLetterbox(c.getWidth(), c.getHeight(), 864 / 486.0);
		// Adding 0.5 aims at the middle of the view pixel. With r.width 1728, x 100 lands at r.x +
		// 201.
		int cx = r.x + (int) ((x + 0.5) * r.width / 864), cy = r.y + (int) ((y + 0.5) * r.height / 486);
		for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
			SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, cx, cy, 1, false,
					id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1)));
			Thread.sleep(100);
		}
	}

	/**
	 * doClick runs on the event thread and is waited for, so the button's action has run by the
	 * time this returns.
	 */
	static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/** The first showing component of the type that p accepts, in any window, waiting for it. */
	static <T> T find(Class<T> type, Predicate<T> p) throws InterruptedException {
		// 300 tries at 100 ms each, about 30 s, then exit 6.
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				T t = w.isShowing() ? find(w, type, p) : null;
				if (t != null)
					return t;
			}
			Thread.sleep(100);
		}
		System.out.println("not found: " + type);
		System.exit(6);
		return null;
	}

	/**
	 * Depth-first, parent before children; the first hit in component order wins.
	 */
	private static <T> T find(Component c, Class<T> type, Predicate<T> p) {
		if (type.isInstance(c) && p.test(type.cast(c)))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type, p);
				if (t != null)
					return t;
			}
		return null;
	}
}
