/*
 * Sets up the spawner for the combined karaoke minigame. It creates KaraokeBoth instances,
 * describes number-key camera switching and ties itself to World.KARAOKE_BOTH. It also registers a
 * medal and three flags.
 */
package mini.karaoke.intro;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.Flag;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class KaraokeBothSpawner extends DetailedMinigameSpawner {

	public static Medal win;

	public static Flag bobuckRequestedPerformers, killedBorgus, killedDrummer;

	public MinigameBase makeMinigameInstance() {
		return new KaraokeBoth();
	}

	protected Controls getControls() {
		return new Controls("Bogus, Borgus, and the Drummer set aside their differences and form a band!", new MultiMapping(MultiMapping.NUMBERS,
				"Switch Camera"));
	}

	@Override
	public byte[] getCursors() {
		return new byte[] { 5, 7, 1, 4 };
	}

	@Override
	public World getAssociatedWorld() {
		return World.KARAOKE_BOTH;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext context) {
		// The medal and flags are kept in static fields so that other classes can reach them; each
		// later call to initialize replaces the stored values.
		win = context.medal("Nice debut!");

		bobuckRequestedPerformers = context.flag();
		killedBorgus = context.flag();
		killedDrummer = context.flag();
	}

}
