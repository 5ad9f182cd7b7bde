/*
 * Drives a world's pause screen in a JVM of its own. The JUnit side writes BREAKOUT to
 * DEFAULT_MINIGAME.txt, starts a StandInServer as the child's HTTP proxy and runs main through
 * GameProcess, which passes only on exit 0. main feeds key and mouse events straight to
 * Input.INSTANCE and reads the pause screen's private fields by reflection to find its tabs, the
 * selected tab and the Recommend button's place. Every wait goes through await, which can retry an
 * input until a condition holds, and runsOn, which checks that steps and renders keep completing.
 * Exit codes 3, 5 and 6 name the wait or check that failed.
 */
package bogus.minigame;

import static org.junit.Assert.assertEquals;

import java.awt.Label;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bogus.core.BogusCore;
import bogus.main.GameProcess;
import bogus.minigame.detail.Details;
import bogus.minigame.detail.Panel;
import bogus.minigame.detail.Reactions;
import bogus.minigame.detail.Tab;
import bogus.userInput.Input;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import servers.StandInServer;
import world.World;
import world.thumbs.Thumb;
import world.thumbs.ThumbsResponse;

/**
 * The pause screen of a world in the dev start, driven by key and mouse events through the game's
 * own input, in a JVM of its own whose HTTP proxy is the servers' stand-in: Escape opens it and
 * each tab's key selects that tab; on the Reactions tab a click on Recommend sends the vote.
 */
public class PauseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pauseOpensAndEachTabIsSelected() throws Exception {
		run("tabs");
	}

	@Test
	public void reactionsSendsAVoteAndShowsTheCounts() throws Exception {
		run("thumbs");
	}

	private void run(String job) throws Exception {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "DEFAULT_MINIGAME.txt").toPath(), "BREAKOUT".getBytes("UTF-8"));
		// Stopped in the finally, so a failed run does not leave the server running.
		StandInServer server = new StandInServer(0, tmp.newFolder());
		server.start();
		try {
			GameProcess.run(dir, 150, PauseTest.class, Arrays.asList("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.getPort()), job);
		} finally {
			server.stop();
		}
	}

	/**
	 * Shared source of every synthetic event; only its size is set, before the clicks.
	 */
	private static final Label SOURCE = new Label();

	/**
	 * Tries up to 100 times, 200 ms apart, so about 20 seconds, running retry before each sleep;
	 * then exits with 3 and the renderer's event text.
	 */
	private static void await(String what, BooleanSupplier done, Runnable retry) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			if (retry != null)
				retry.run();
			Thread.sleep(200);
		}
		if (!done.getAsBoolean()) {
			System.out.println(what + " did not happen: " + BogusCore.renderer.getEventsText());
			System.exit(3);
		}
	}

	/**
	 * The 100 ms between press and release lets the game see the key held.
	 */
	private static void key(int code) {
		Input.INSTANCE.keyPressed(new KeyEvent(SOURCE, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		Input.INSTANCE.keyReleased(new KeyEvent(SOURCE, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	/**
	 * getDeclaredField finds only fields declared on c itself, which is why the owning class is
	 * passed rather than taken from o.
	 */
	private static Object field(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static final Pattern EVENTS = Pattern.compile("\\((\\d+)/(\\d+) steps, (\\d+)/(\\d+) renders\\)");

	/**
	 * Returns the four counts of the first "(a/b steps, c/d renders)" in the renderer's text; it
	 * expects a match to be there.
	 */
	private static int[] events() {
		Matcher m = EVENTS.matcher(BogusCore.renderer.getEventsText());
		m.find();
		return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
	}

	/** Waits for 30 more renders, then fails on a step or render that did not complete. */
	private static void runsOn(String what) throws Exception {
		// For example, 120 renders now means waiting until 150.
		int renders = events()[3];
		await(what + ", then 30 renders", () -> events()[3] >= renders + 30, null);
		int[] e = events();
		// The first count of each pair may lead the second by one, the step or render in progress;
		// a gap of 2 or more exits with 5.
		if (e[0] - e[1] > 1 || e[2] - e[3] > 1) {
			System.out.println(what + ": a step or render did not complete: " + BogusCore.renderer.getEventsText());
			System.exit(5);
		}
	}

	/** The game side: the dev start of the world, then the job named by args[0]. */
	public static void main(String[] args) throws Exception {
		GameProcess.devStart();
		// The world has started once the renderer counts the events of a class other than the loader.
		await("the world's start", () -> BogusCore.renderer != null && !BogusCore.renderer.getEventsText().contains(" loader.")
				&& EVENTS.matcher(BogusCore.renderer.getEventsText()).find() && events()[1] >= 60, null);
		// The world-start check tests the matcher before calling events(), so events() is never
		// called before the text has counts.
		runsOn("the world's start");

		Pause pause = (Pause) BogusCore.getMinigame().getPauseManager();
		// Escape is pressed again every 200 ms until the screen reports paused.
		await("the pause screen", pause::isPaused, () -> key(KeyEvent.VK_ESCAPE));
		Panel panel = (Panel) field(field(pause, Pause.class, "details"), Details.class, "information");
		Tab[] tabs = (Tab[]) field(panel, Panel.class, "tabs");
		int first = (int) field(panel, Panel.class, "selectedTabIndex");
		runsOn("the pause screen on the tab " + tabs[first].title);

		if (args[0].equals("tabs")) {
			// Visits every tab once, ending on the first; with 3 tabs and first = 1, t is 2, 0,
			// then 1.
			for (int i = 1; i <= tabs.length; i++) {
				int t = (first + i) % tabs.length;
				await("the tab " + tabs[t].title, () -> (int) field(panel, Panel.class, "selectedTabIndex") == t,
						() -> key((Integer) field(tabs[t], Tab.class, "keyCode")));
				runsOn("the tab " + tabs[t].title);
			}
			System.exit(0);
		}

		// The Reactions tab is taken to be the last; R is pressed until it is selected and the
		// thumbs model has loaded.
		Reactions reactions = (Reactions) tabs[tabs.length - 1];
		World world = World.current;
		await("the Reactions tab and its counts", () -> field(panel, Panel.class, "selectedTabIndex").equals(tabs.length - 1)
				&& world.thumbs.getModel() != null, () -> key(KeyEvent.VK_R));
		// An AssertionError here reaches the handler set by devStart, which exits with 4.
		assertEquals(0, world.thumbs.getModel().up);
		runsOn("the counts shown");
		Object recommend = field(reactions.getBody(), reactions.getBody().getClass(), "recommend");
		V2F nw = (V2F) field(recommend, recommend.getClass(), "northwest");
		V2D size = (V2D) field(recommend, recommend.getClass(), "size");
		SOURCE.setSize(864, 486);
		// The centre of the Recommend button; northwest (400, 300) and size (80, 20) give (440,
		// 310).
		int x = (int) (nw.x() + size.x() / 2), y = (int) (nw.y() + size.y() / 2);
		await("the vote", () -> world.store().thumb == Thumb.UP && !world.thumbs.isInProgress(), () -> {
			// No new click while the vote is already UP or still being sent, so one vote is sent
			// at a time.
			if (world.store().thumb == Thumb.UP || world.thumbs.isInProgress())
				return;
			try {
				Input.INSTANCE.mouseMoved(new MouseEvent(SOURCE, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false));
				Thread.sleep(100);
				Input.INSTANCE.mousePressed(new MouseEvent(SOURCE, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
				Thread.sleep(100);
				Input.INSTANCE.mouseReleased(new MouseEvent(SOURCE, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		ThumbsResponse shown = world.thumbs.getModel();
		System.out.println("Shown: " + shown.up + " up, " + shown.down + " down");
		runsOn("the vote shown");
		// The count shown was 0 before, so exactly one up vote and no down votes means the vote
		// was counted once.
		System.exit(shown.up == 1 && shown.down == 0 ? 0 : 6);
	}
}
