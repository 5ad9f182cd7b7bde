/*
 * Registers the graveyard minigame by supplying a fresh GraveyardLoc per play, its arrow-key
 * controls, its cursor and its world. It also fetches the Forgiveness medal into the static field
 * that HUD awards.
 */
package loc.graveyard;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class GraveyardSpawner extends DetailedMinigameSpawner {

	public static Medal forgiven;

	@Override
	public MinigameBase makeMinigameInstance() {
		return new GraveyardLoc();
	}

	@Override
	protected Controls getControls() {
		return new Controls("Pay respects to the deceased at the graveyard.", MultiMapping.ARROW_KEY_MOVEMENT);
	}

	@Override
	public byte[] getCursors() {
		return new byte[] {5};
	}

	@Override
	public World getAssociatedWorld() {
		return World.GRAVEYARD;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext context) {
		// HUD calls award on this static field without a null check, so this must run before the
		// HUD awards the medal.
		forgiven = context.medal("Forgiveness");
	}

}
