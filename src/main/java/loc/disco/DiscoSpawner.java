/*
 * Registers the disco minigame: it creates Disco instances and describes its arrow-key controls.
 * initialize creates the medal and volume counter that Disco and DiscoVolume read through the
 * static fields.
 */
package loc.disco;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.MultiMapping;

import world.Counter;
import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class DiscoSpawner extends DetailedMinigameSpawner
{
	public static Medal happy;
	/**
	 * Holds the saved music volume; Disco reads it at init and writes it on completion.
	 */
	public static Counter volume;

	@Override
	public MinigameBase makeMinigameInstance()
	{
		return new Disco();
	}

	@Override
	protected Controls getControls()
	{
		return new Controls("\"Let's get down at the Worm Disco!\"", MultiMapping.ARROW_KEY_MOVEMENT);
	}

	@Override
	public byte[] getCursors()
	{
		return new byte[]{5, 9, 9, 1, 9, 9};
	}

	@Override
	public World getAssociatedWorld()
	{
	    return World.DISCO;
	}

	@Override
	protected void initialize( MinigameSpawnerInitializationContext g )
	{
	    happy = g.medal("A happy medium!");
	    volume = g.counter();
	}
}
