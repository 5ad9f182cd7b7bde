/*
 * Connects the jail minigame to the world. It creates a fresh Jail instance, describes arrow-key
 * movement controls, supplies a single cursor id and ties the minigame to the JAIL world, whose
 * store holds the sentence counter.
 */
package loc.jail;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class JailSpawner extends DetailedMinigameSpawner {

	@Override
	public MinigameBase makeMinigameInstance() {
		return new Jail();
	}

	@Override
	protected Controls getControls() {
		return new Controls("Serve your sentence or \"just visit\" at the Mundenmark jail.",
				MultiMapping.ARROW_KEY_MOVEMENT);
	}

	@Override
	public byte[] getCursors() {
		return new byte[] { 5 };
	}

	@Override
	public World getAssociatedWorld() {
		return World.JAIL;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
	}
}
