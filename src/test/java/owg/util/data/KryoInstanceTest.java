package owg.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bogus.main.BogusMkII;
import world.World;

public class KryoInstanceTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs before any test touches World or Global, so the save file ends up in the temporary
	 * folder.
	 */
	@BeforeClass
	public static void directory() {
		// Global.SAVEFILE is made from this when Global is first used.
		BogusMkII.DIRECTORY = tmp.getRoot().getAbsolutePath();
	}

	/**
	 * World.write/read keep the save store through KryoInstance: flags, and load records whose
	 * class has no no-argument constructor and refers to World constants.
	 */
	@Test
	public void saveStoreRoundTrip() {
		// Starts from an empty store so only this test's records are written.
		World.clearGlobalStore();
		World.TITLE.onContentLoad();
		World.HUG.complete();
		World.write();

		// Clearing first shows that read restores the state from the file, not from memory.
		World.clearGlobalStore();
		assertFalse(World.HUG.hasBeenCompleted());

		World.read();
		assertTrue(World.HUG.hasBeenCompleted());
		assertTrue(World.TITLE.hasBeenLoaded());
		assertFalse(World.TITLE.hasBeenCompleted());
		// One load record, from TITLE's onContentLoad; completing HUG adds none.
		assertEquals(1, World.getWorldLoads().size());
		// The record refers to the same World constant after reading.
		assertSame(World.TITLE, World.getWorldLoads().get(0).world);
	}
}
