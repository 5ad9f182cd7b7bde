/*
 * Wipes saved progress by clearing the in-memory global store, deleting the save directory tree
 * and recreating it empty; a failed delete is only logged, but the method throws if the directory
 * is missing at the end.
 */
package world;

import fenlanix.util.FileUtils;

public final class SaveDataEraser {

	public static void eraseSaveData() {
		World.clearGlobalStore();

		try {
			FileUtils.deleteRecursive(Global.SAVE_DIRECTORY);
		}
		catch (final Throwable t) {
			System.err.println("Failed to delete save directory " + Global.SAVE_DIRECTORY);
			t.printStackTrace();
		}

		// A false result here is only logged, because the existence check below is what decides
		// failure.
		if (!Global.SAVE_DIRECTORY.mkdirs())
			System.err.println("Failed to create save directory " + Global.SAVE_DIRECTORY);

		if (!Global.SAVE_DIRECTORY.exists())
			throw new RuntimeException("The save directory " + Global.SAVE_DIRECTORY + " does not exist after erasing the save data.");
	}

	private SaveDataEraser() { }
}
