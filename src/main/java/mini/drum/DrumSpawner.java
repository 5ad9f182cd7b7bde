/*
 * Spawner for the drum minigame. It creates Drum instances, supplies the control description and
 * cursor bytes, links to World.DRUM, and on initialization looks up a medal by name.
 */
package mini.drum;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class DrumSpawner extends DetailedMinigameSpawner {

	/**
	 * Null until initialize has run with a spawner context.
	 */
	public static Medal grudge;
	
	@Override
	public MinigameBase makeMinigameInstance() {
		return new Drum();
	}

	@Override
	protected Controls getControls() {
		return new Controls("Bogus attends his weekly drum lesson with the Drummer.", new MultiMapping(MultiMapping.ARROW_KEY_MOVEMENT, "Hit Drum"));
	}
	
	@Override
	public byte[] getCursors() {
		return new byte[] {5, 1, 4};
	}

	@Override
	public World getAssociatedWorld() {
		return World.DRUM;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
		grudge = g.medal("Grudgemaker");
	}

}
