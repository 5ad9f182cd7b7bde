package mini.track;

import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bogus.core.BogusCore;
import bogus.main.BogusMkII;
import bogus.main.GameProcess;
import world.World;

/**
 * The hub as a player reaches it: BogusMkII.main with skipIntro (no dev), MAINMENU's PLAY, TRACK
 * loads its map and steps; the truck drives onto the first entrance and enters its world, whose
 * pause screen Quit returns (BogusCore.returnToMap) to TRACK at that entrance. Its own JVM, in a
 * temporary working directory holding a link to res/.
 */
public class HubTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void playReachesHubAndWorldReturnsToIt() throws Exception {
		File dir = tmp.getRoot();
		// Runs main below in a new JVM in dir and returns its output.
		String log = GameProcess.run(dir, 200, HubTest.class, Collections.emptyList());
		assertTrue(log, log.contains("returnToMap()"));
		// Returning to the hub also writes the save file.
		assertTrue(log, new File(dir, "save/savev3.bogus").exists());
	}

	/**
	 * Group 1 is the minigame class; groups 3 and 5 are the second numbers of the steps and
	 * renders counts.
	 */
	private static final Pattern EVENTS = Pattern.compile("Renderer events for ([\\w.$]+)@\\w+: \\((\\d+)/(\\d+) steps, (\\d+)/(\\d+) renders\\)");

	private static boolean runs(String minigameClass) {
		// Before the renderer exists nothing counts as running.
		Matcher m = EVENTS.matcher(BogusCore.renderer == null ? "" : BogusCore.renderer.getEventsText());
		// Needs the given class and at least 60 and 10 in those counts.
		return m.find() && m.group(1).equals(minigameClass) && Integer.parseInt(m.group(3)) >= 60 && Integer.parseInt(m.group(5)) >= 10;
	}

	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Each wait gets 60 seconds.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				System.out.println("Timed out waiting for " + what + ": " + BogusCore.renderer.getEventsText());
				// Exit codes: 2 for a timed-out wait, 4 for an uncaught exception, 5 for the truck
				// in the wrong place, 0 for a pass.
				System.exit(2);
			}
			Thread.sleep(20);
		}
		System.out.println("reached: " + what);
	}

	/** The key goes to the canvas's key listeners, as AWT hands it a key of the focused window. */
	private static void key(int id, int code) throws Exception {
		// invokeAndWait returns only after the listeners have run on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			KeyEvent e = new KeyEvent(BogusCore.getCanvas(), id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener l : BogusCore.getCanvas().getKeyListeners())
				if (id == KeyEvent.KEY_PRESSED)
					l.keyPressed(e);
				else
					l.keyReleased(e);
		});
	}

	private static void tap(int code, long millis) throws Exception {
		key(KeyEvent.KEY_PRESSED, code);
		Thread.sleep(millis);
		key(KeyEvent.KEY_RELEASED, code);
		// Pause after release so the game sees it before the next key.
		Thread.sleep(200);
	}

	private static Track hub() {
		return BogusCore.getMinigame() instanceof Track ? (Track) BogusCore.getMinigame() : null;
	}

	/** The game side: the player's start, then the keys a player presses. */
	public static void main(String[] args) throws Exception {
		BogusMkII.main(new String[] {"skipIntro"});
		// Set after BogusMkII.main returns: an exception in any thread ends the JVM with 4 rather
		// than leaving it hanging.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			e.printStackTrace();
			System.exit(4);
		});
		await("MAINMENU steps", () -> runs("title.mainmenu.MainMenu"));
		tap(KeyEvent.VK_ENTER, 150);
		await("TRACK steps on its map", () -> hub() != null && hub().playState != null && runs("mini.track.Track"));
		Track first = hub();

		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP);
		// UP is held until the truck's x passes -80.
		await("truck moving", () -> first.player.pos.x() > -80);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_UP);
		await("title card of " + World.TULIPS, () -> first.playState.getCurrentScreen() == PlayState.Screen.TITLE_CARD
				&& first.playState.getClosestWorld() == World.TULIPS);
		tap(KeyEvent.VK_ENTER, 100);
		await("instructions", () -> first.playState.getCurrentScreen() == PlayState.Screen.INSTRUCTIONS);
		// Up to 40 Enter taps, stopping once TRACK is no longer the current minigame.
		for (int i = 0; i < 40 && hub() == first; i++)
			tap(KeyEvent.VK_ENTER, 100);
		await(World.TULIPS + " steps", () -> World.current == World.TULIPS && runs("mini.tulips.Tulips"));

		// The pause screen, then its Quit: Escape held.
		tap(KeyEvent.VK_ESCAPE, 100);
		Thread.sleep(500);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE);
		// A new Track instance, not the first one.
		await("TRACK again", () -> hub() != null && hub() != first);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE);
		await("TRACK steps at the entrance", () -> hub().player != null && runs("mini.track.Track"));
		System.out.println("truck at " + hub().player.pos);
		// Exit code 0 only when the truck is back at (0, 0).
		System.exit(hub().player.pos.x() == 0 && hub().player.pos.y() == 0 ? 0 : 5);
	}
}
