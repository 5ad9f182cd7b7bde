package bogus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import manifold.util.NecessaryEvilUtil;
import owg.util.Calc;

/**
 * Runs a test's game side, the main of its class, in a JVM of its own whose working directory is a
 * folder holding a link to res/: the game's state is static, and its settings and save files go to
 * the working directory.
 */
public class GameProcess {
	/** Returns the game side's output, once it has exited 0 within the given seconds. */
	public static String run(File dir, int seconds, Class<?> game, List<String> jvm, String... args) throws Exception {
		// dir must not already hold an entry named res, or this throws. The target is res/ under
		// the test JVM's working directory.
		Files.createSymbolicLink(new File(dir, "res").toPath(), new File("res").getAbsoluteFile().toPath());
		File out = new File(dir, "out.txt");
		// Uses the same java binary and class path as the test JVM; the two flags open AWT
		// internals to the game side.
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "--add-opens", "java.desktop/java.awt=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path")));
		cmd.addAll(jvm);
		cmd.add(game.getName());
		cmd.addAll(Arrays.asList(args));
		// The output goes to a file that is read after exit, so the child never blocks on an
		// unread pipe.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		boolean ended = p.waitFor(seconds, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly().waitFor();
		String log = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertTrue("game did not end: " + log, ended);
		assertEquals(log, 0, p.exitValue());
		return log;
	}

	/** The game side's dev start, BogusMkII's own; any uncaught exception ends the JVM with 4. */
	public static void devStart() throws Exception {
		NecessaryEvilUtil.bypassJava9Security();
		// Exit 4 makes run's exit-code check fail on an exception in any thread that has no
		// handler of its own.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			e.printStackTrace();
			System.exit(4);
		});
		BogusMkII.dev = true;
		BogusMkII.DIRECTORY = Calc.getWorkingDirectory(BogusMkII.class);
		// Built on the event thread and waited for, so the game exists when this returns.
		SwingUtilities.invokeAndWait(BogusMkII::new);
	}
}
