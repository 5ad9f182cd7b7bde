/*
 * Spawner for the Shepherd minigame: it builds a Shepherd instance, supplies its control
 * descriptions, cursors and world, and in initialize obtains two counters, two flags and three
 * medals from the context. Scores reach both counters through setScore. Initialize then ties the
 * increasing counter to the "good" medal at 160 and the decreasing counter to the "terrible" medal
 * at -500.
 */
package mini.shepherd;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;
import bogus.minigame.detail.controls.MultiMapping;

import world.DecreasingCounter;
import world.DetailedMinigameSpawner;
import world.Flag;
import world.IncreasingCounter;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class ShepherdSpawner extends DetailedMinigameSpawner
{
	@Override
	public MinigameBase makeMinigameInstance()
	{
		return new Shepherd();
	}
	
	@Override
	protected Controls getControls()
	{
		return new Controls("Bogus presides over a flock of Dassdoggs.",
		                    MultiMapping.WASD_MOVEMENT,
		                    new Button(1, "Left Hand"),
		                    new Button(3, "Right Hand"),
		                    new Key(82, "Recite Verse"),
		                    new Key(79, "View Objectives"));
	}

	@Override
	public byte[] getCursors()
	{
		return new byte[] {5, 1, 8, 10, 10, 10};
	}
	
	@Override
	public World getAssociatedWorld()
	{
		return World.SHEPHERD;
	}

	/**
	 * Static and null until initialize runs, so setScore must not be called before initialize.
	 */
	private static IncreasingCounter maximum;
	private static DecreasingCounter minimum;
	
	/**
	 * Writes one score into both counters; initialize registers each counter against its own medal
	 * and threshold.
	 */
	static void setScore(int score)
	{
		maximum.set(score);
		minimum.set(score);
	}
	
	public static Flag killedHalf;
	public static Flag killedAll;
    
    static Medal sleep;
	private static Medal good;
	private static Medal terrible;

	static final int GOOD_SCORE = 160;
	static final int TERRIBLE_SCORE = -500;

	@Override
	protected void initialize(MinigameSpawnerInitializationContext g)
	{
		maximum = g.increasingCounter();
		minimum = g.decreasingCounter();
		
		killedHalf = g.flag();
		killedAll = g.flag();
		
		sleep = g.medal("Nitey nite :-)");
		good = g.medal("World's Greatest Shepherd");
		terrible = g.medal("World's Worst Shepherd");

		// Both formatters print the plain decimal value, e.g. -500 becomes "-500".
		g.score(maximum, good, GOOD_SCORE, score -> new Integer(score.intValue()).toString());
		g.score(minimum, terrible, TERRIBLE_SCORE, score -> new Integer(score.intValue()).toString());
	}
}
