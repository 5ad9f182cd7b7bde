/*
 * Registers the minigame with the world: it builds a fresh Reanimate for each play, describes the
 * single Interact control on button 1, supplies two cursor ids, ties the game to the REBIRTH
 * world, and creates its medal once during initialization.
 */
package mini.reanimate;

import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class ReanimateSpawner extends DetailedMinigameSpawner
{

	/**
	 * Filled in by initialize, so it stays null until the spawner has been initialized.
	 */
	public static Medal hesBackMedal;

	@Override
	public Reanimate
		makeMinigameInstance()
	{
		return new Reanimate();
	}

	@Override
	protected Controls getControls()
	{
		return	new Controls(
			"Bogus inadvertently awakens a mysterious, old foe.",
			new Button( 1, "Interact" )
		);
	}

	@Override
	public byte[] getCursors()
	{
		return new byte[] { 5, 6 };
	}

	@Override
	public World getAssociatedWorld()
	{
		return World.REBIRTH;
	}

	@Override
	protected void initialize( MinigameSpawnerInitializationContext g )
	{
		hesBackMedal = g.medal( "He's Back, Baby!" );
	}

}
