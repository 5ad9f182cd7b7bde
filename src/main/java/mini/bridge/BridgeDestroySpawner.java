/*
 * The spawner for the demolition variant of the bridge minigame. It turns demolitionMode on and
 * supplies its own controls, cursors and world. It registers the medal that Bridge.prev awards
 * when the player leaves past the first level.
 */
package mini.bridge;

import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;

import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class BridgeDestroySpawner extends BridgeSpawner {

	public static Medal destroyWinMedal;

	@Override
	protected boolean demolitionMode() {
		return true;
	}

	@Override
	protected Controls getControls() {
		return new Controls("Bogus gets a job as a bridge saboteur.",
				new Button(1, "Throw Dynamite"));
	}

	@Override
	public byte[] getCursors() {
		return new byte[] { 5, 11, 11, 11, 11 };
	}

	@Override
	public World getAssociatedWorld() {
		return World.BRIDGE_DESTROY;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
		destroyWinMedal = g.medal("winMedal", "You have won", Medal.Value.NORMAL);
	}

}
