/*
 * Spawner for the Sleuth minigame: it creates the game, lists its controls in three sections and
 * sets its cursors and world. Controls, cursors and initialize are final, so subclasses change
 * behaviour only through description, the two medal hooks and getTargetScore. Initialization
 * creates the score counter and both medals, then registers the score with the highscore medal at
 * the target score.
 */
package mini.sleuth;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;
import bogus.minigame.detail.controls.MultiMapping;
import bogus.minigame.detail.controls.Section;

import world.DetailedMinigameSpawner;
import world.IncreasingCounter;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class SleuthSpawner extends DetailedMinigameSpawner
{
	@Override
	public MinigameBase makeMinigameInstance()
	{
		return new Sleuth(this);
	}
	
	protected String description()
	{
		return "Borgus ships the heaviest of his \u00dcberworms.";
	}
	
	@Override
	protected final Controls getControls()
	{
		return new Controls(description(),
		                    new Section(new MultiMapping(MultiMapping.ARROW_KEY_MOVEMENT, "Move"), new Key(88, "Pick Up")),
		                    new Section("While Holding Item:", new Key(90, "Swat Item"), new Key("Hold", 88, "Begin Throw")),
		                    new Section("While Throwing Item:", new MultiMapping(MultiMapping.ARROW_KEY_MOVEMENT, "Adjust Throw"),
		                                new Key(90, "Next Target"), new Key("Release", 88, "Throw"),
		                                new Key(67, "Cancel Throw")));
	}
	
	@Override
	public final byte[] getCursors()
	{
		return new byte[] { 7, 9, 9, 9 };
	}
	
	@Override
	public World getAssociatedWorld()
	{
		return World.SLEUTH;
	}
	
	public IncreasingCounter score;
	public Medal win;
	protected Medal highscore;
	
	/**
	 * Reads highscore, which stays null until initialize runs.
	 */
	public final boolean highscoreAwarded()
	{
		return highscore.isAwarded();
	}
	
	@Override
	protected final void initialize(MinigameSpawnerInitializationContext g)
	{
		score = g.increasingCounter();
		
		win = computeWinMedal(g);
		highscore = computeHighscoreMedal(g);
		
		// Scores display with a "g" suffix, e.g. 4800 shows as "4800g".
		g.score(score, highscore, getTargetScore(), s -> s.intValue() + "g");
	}

	/**
	 * Threshold for the highscore medal; the hard spawner lowers it to 1500.
	 */
	public int getTargetScore()
	{
		return 4800;
	}
	
	protected Medal computeWinMedal(MinigameSpawnerInitializationContext g)
	{
		return g.medal("LOVE those worms");
	}
	
	protected Medal computeHighscoreMedal(MinigameSpawnerInitializationContext g)
	{
		return g.medal("Marvelous Matchmaker!");
	}
}
