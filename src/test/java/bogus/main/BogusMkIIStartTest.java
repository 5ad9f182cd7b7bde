package bogus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bogus.core.BogusCore;
import bogus.settings.Settings;
import manifold.util.NecessaryEvilUtil;
import owg.util.Calc;

/**
 * Starts the program as a player does (no dev: World.TITLE), twice, each time in its own JVM whose
 * working directory is a temporary folder holding a link to res/: the game's state is static, and
 * its settings and save files go to the working directory.
 */
public class BogusMkIIStartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final Pattern TITLE_EVENTS = Pattern.compile("Renderer events for title\\.Title@\\w+: \\((\\d+)/(\\d+) steps, (\\d+)/(\\d+) renders\\)");

	/**
	 * The window opens, TITLE steps and renders, and closing the window saves the settings and
	 * removes the crash flag; the next start reads the settings back.
	 */
	@Test
	public void titleRunsAndSettingsSurviveRestart() throws Exception {
		File dir = tmp.getRoot();
		Files.createSymbolicLink(new File(dir, "res").toPath(), new File("res").getAbsoluteFile().toPath());

		String first = runGame(dir);
		Matcher m = TITLE_EVENTS.matcher(first);
		assertTrue(first, m.find());
		// Every step and render that began also completed.
		assertEquals(first, m.group(1), m.group(2));
		assertEquals(first, m.group(3), m.group(4));
		assertFalse("crash flag left behind", new File(dir, "gamerunning.flag").exists());
		File settings = new File(dir, "settings/settings.txt");
		assertTrue(first, settings.exists());

		String text = new String(Files.readAllBytes(settings.toPath()), "UTF-8");
		Files.write(settings.toPath(), text.replaceAll("mouseSensitivity = .*", "mouseSensitivity = 1.5").getBytes("UTF-8"));
		String second = runGame(dir);
		assertTrue(second, TITLE_EVENTS.matcher(second).find());
		assertTrue(second, second.contains("mouseSensitivity read: 1.5"));
	}

	private static String runGame(File dir) throws Exception {
		File out = new File(dir, "out.txt");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-ea",
				"--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "--add-opens", "java.desktop/java.awt=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), BogusMkIIStartTest.class.getName())
				.directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		boolean ended = p.waitFor(150, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly().waitFor();
		String log = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertTrue("game did not end: " + log, ended);
		assertEquals(log, 0, p.exitValue());
		return log;
	}

	/**
	 * The game side: BogusMkII's own start without its argument handling, then a close of the
	 * window once TITLE has stepped and rendered for a while.
	 */
	public static void main(String[] args) throws Exception {
		NecessaryEvilUtil.bypassJava9Security();
		BogusMkII.DIRECTORY = Calc.getWorkingDirectory(BogusMkII.class);
		SwingUtilities.invokeAndWait(BogusMkII::new);
		System.out.println("mouseSensitivity read: " + Settings.settings.mouseSensitivity);

		long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(200);
			String events = BogusCore.renderer == null ? "" : BogusCore.renderer.getEventsText();
			Matcher m = TITLE_EVENTS.matcher(events);
			if (m.find() && Integer.parseInt(m.group(2)) >= 60 && Integer.parseInt(m.group(4)) >= 10) {
				System.out.println(events);
				// As the window's close button does: closing disposes the frame, which exits.
				SwingUtilities.invokeLater(() -> BogusMkII.frame.dispatchEvent(new WindowEvent(BogusMkII.frame, WindowEvent.WINDOW_CLOSING)));
				Thread.sleep(30000);
				System.out.println("window close did not exit");
				System.exit(3);
			}
		}
		System.out.println("TITLE did not run: " + (BogusCore.renderer == null ? "no renderer" : BogusCore.renderer.getEventsText()));
		System.exit(2);
	}
}
