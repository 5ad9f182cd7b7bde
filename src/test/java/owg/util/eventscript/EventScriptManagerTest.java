/*
 * Drives EventScriptManager from the test thread as if it were the game thread. start runs the
 * script up to its first awaited task, step lets that task's run happen, and complete hands back a
 * value so the script goes on. The shared log records the order in which the script and the task
 * run.
 */
package owg.util.eventscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EventScriptManagerTest {
	private final List<String> log = new ArrayList<>();
	private EventScriptManager man;
	/**
	 * Set by the task's run, so the test can complete it after a step.
	 */
	private EventTask<Integer> pending;

	/** A script that awaits one task, which the game thread completes later. */
	private EventScriptManager script(Runnable onComplete, Runnable onTermination) {
		return new EventScriptManager(() -> {
			log.add("start");
			int r = new EventTask<Integer>(man) {
				@Override protected void run() {
					log.add("run");
					pending = this;
				}
			}.await();
			log.add("got " + r);
		}, onComplete, onTermination);
	}

	@Test
	public void scriptRunsInLockstepWithTheGameThread() {
		boolean[] completed = {false};
		man = script(() -> completed[0] = true, null);
		man.start();
		// The task is created, but its run waits for the next step.
		assertEquals(Arrays.asList("start"), log);
		man.step();
		assertEquals(Arrays.asList("start", "run"), log);
		pending.complete(7);
		// complete returns only after the script has logged the result.
		assertEquals(Arrays.asList("start", "run", "got 7"), log);
		man.step();
		assertTrue(completed[0]);
		assertEquals(EventScriptManager.State.COMPLETE, man.getState());
	}

	@Test
	public void terminateEndsAWaitingScript() {
		boolean[] terminated = {false};
		man = script(null, () -> terminated[0] = true);
		man.start();
		man.step();
		// Terminating while the script awaits pending means it never logs a result.
		man.terminate();
		assertTrue(terminated[0]);
		assertEquals(EventScriptManager.State.TERMINATED, man.getState());
		assertEquals(Arrays.asList("start", "run"), log);
	}

	@Test(timeout = 10000)
	public void aScriptThatThrowsReleasesTheGameThread() {
		man = new EventScriptManager(() -> {
			new EventTask<Integer>(man) {
				@Override protected void run() {
					pending = this;
				}
			}.await();
			throw new IllegalStateException("script error");
		}, null, null);
		man.start();
		man.step();
		// This call must return even though the script throws once it resumes; the timeout fails
		// the test if it hangs.
		pending.complete(7);
	}

	@Test(timeout = 10000)
	public void aScriptThatThrowsBeforeItsFirstTaskReleasesStart() {
		man = new EventScriptManager(() -> {
			throw new IllegalStateException("script error");
		}, null, null);
		man.start();
	}
}
