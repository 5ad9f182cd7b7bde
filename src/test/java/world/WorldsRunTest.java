package world;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import bogus.core.BogusCore;
import bogus.main.GameProcess;

/**
 * Each world through the program's own dev start (DEFAULT_MINIGAME.txt naming it), in its own JVM
 * whose working directory is a temporary folder holding a link to res/: the world must load, then
 * step and render with no exception.
 */
@RunWith(Parameterized.class)
public class WorldsRunTest {
	/**
	 * Group 1 is the world's class name. Groups 2 and 3 are the step counts and groups 4 and 5 the
	 * render counts that main compares.
	 */
	private static final Pattern EVENTS = Pattern.compile("Renderer events for ([\\w.$]+)@\\w+: \\((\\d+)/(\\d+) steps, (\\d+)/(\\d+) renders\\)");

	@Parameters(name = "{0}")
	public static Collection<Object[]> worlds() {
		List<Object[]> worlds = new ArrayList<>();
		// One test per World constant, named after it.
		for (World w : World.values())
			worlds.add(new Object[] {w.name()});
		return worlds;
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final String world;

	public WorldsRunTest(String world) {
		this.world = world;
	}

	@Test
	public void worldStepsAndRenders() throws Exception {
		File dir = tmp.getRoot();
		// The child process reads the world's name from this file in its working directory.
		Files.write(new File(dir, "DEFAULT_MINIGAME.txt").toPath(), world.getBytes("UTF-8"));
		GameProcess.run(dir, 120, WorldsRunTest.class, Collections.emptyList());
	}

	/**
	 * The game side: BogusMkII's dev start; exits 0 once the world has stepped and rendered with
	 * every step and render completed but the one in progress, and non-zero on any uncaught
	 * exception.
	 */
	public static void main(String[] args) throws Exception {
		GameProcess.devStart();

		// The world has 90 seconds to reach enough steps and renders; after that the exit code is
		// 2.
		long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(200);
			String events = BogusCore.renderer == null ? "" : BogusCore.renderer.getEventsText();
			Matcher m = EVENTS.matcher(events);
			// The loader's own counts are ignored. Groups 3 and 5 must reach 180 and 30, and
			// groups 2 and 4 may exceed them by at most 1, or the exit code is 5.
			if (m.find() && !m.group(1).startsWith("loader.") && Integer.parseInt(m.group(3)) >= 180 && Integer.parseInt(m.group(5)) >= 30) {
				System.out.println(events);
				System.exit(Integer.parseInt(m.group(2)) - Integer.parseInt(m.group(3)) <= 1 && Integer.parseInt(m.group(4)) - Integer.parseInt(m.group(5)) <= 1 ? 0 : 5);
			}
		}
		System.out.println("The world did not run: " + (BogusCore.renderer == null ? "no renderer" : BogusCore.renderer.getEventsText()));
		System.exit(2);
	}
}
