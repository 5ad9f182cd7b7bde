/*
 * Spawner for the casino minigame. It constructs a new Casino for each play and supplies the
 * control description with WASD movement, a cursor list and the associated world. It also
 * registers a medal during initialization.
 */
package mini.casino;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class CasinoSpawner extends DetailedMinigameSpawner
{
	public static Medal funded;
	@Override
	public MinigameBase makeMinigameInstance()
	{
		return new Casino();
	}
	@Override
	protected Controls getControls()
	{
		return new Controls("Bogus, desperate to repay the Drummer, decides to tip some slot machines at the local casino.", MultiMapping.WASD_MOVEMENT);
	}
	@Override
	public byte[] getCursors()
	{
		return new byte[]{5};
	}
	@Override
	public World getAssociatedWorld()
	{
		return World.CASINO;
	}
	@Override
	protected void initialize(MinigameSpawnerInitializationContext g)
	{
		// Kept in a static field, so it can be reached without a spawner reference.
		funded = g.medal("Fully funded!");
	}
}
