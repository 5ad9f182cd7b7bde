/*
 * Registers the minigame with the world framework. It builds a new Gusbo instance, describes the
 * single drag control, names the associated world, and creates the medal during initialize.
 */
package mini.gusbo;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class GusboSpawner extends DetailedMinigameSpawner
{
	
	/**
	 * Filled in by initialize and awarded by WinrarButton; it stays null until initialize has run.
	 */
	public static Medal win;
	
	@Override
	public MinigameBase makeMinigameInstance()
	{
		return new Gusbo();
	}
	
	@Override
	protected Controls getControls()
	{
		return new Controls("Help Bogus solve a puzzle.",
			new bogus.minigame.detail.controls.Button(1, "Drag to move pieces"));
	}
	
	@Override
	public byte[] getCursors()
	{
		return new byte[]
		{
			5
		};
	}
	
	@Override
	public World getAssociatedWorld()
	{
		return World.GUSBO;
	}
	
	@Override
	protected void initialize(MinigameSpawnerInitializationContext g)
	{
		win = g.medal("Puzzle Solver!");
	}
	
}
