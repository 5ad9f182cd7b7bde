/*
 * Spawner for the hard Sleuth variant. SleuthSpawner's final initialize calls these overrides, so
 * the hard game gets its own medals and a highscore threshold of 1500 instead of 4800.
 */
package mini.sleuth;

import bogus.minigame.MinigameBase;

import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class SleuthHardSpawner extends SleuthSpawner
{
	@Override
	public MinigameBase makeMinigameInstance()
	{
		return new SleuthHard(this);
	}
	
	@Override
	protected String description()
	{
		return "The hit worm dating-puzzle-simulator returns!";
	}
	
	@Override
	public World getAssociatedWorld()
	{
		return World.SLEUTH_HARD;
	}
	
	@Override
	protected Medal computeWinMedal(MinigameSpawnerInitializationContext g)
	{
		return g.medal("LOVE those HD worms");
	}
	
	@Override
	protected Medal computeHighscoreMedal(MinigameSpawnerInitializationContext g)
	{
		return g.medal("Masterful Matchmaker!");
	}
	
	@Override
	public int getTargetScore()
	{
		return 1500;
	}
}
