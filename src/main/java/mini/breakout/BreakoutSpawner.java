/*
 * Registers the breakout minigame's score counter and medals, describes its controls, and creates
 * a new Breakout for each play.
 */
package mini.breakout;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;
import bogus.minigame.detail.controls.MultiMapping;

import java.awt.event.KeyEvent;

import world.DetailedMinigameSpawner;
import world.IncreasingCounter;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class BreakoutSpawner extends DetailedMinigameSpawner {

	static Medal greatJob;
	private static Medal badass;
	static IncreasingCounter highscore;

	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
		// Static fields, so every instance shares the last registered counter and medals.
		this.highscore = g.increasingCounter();
		this.greatJob = g.medal("Great Job!");
		this.badass = g.medal("Borgus' Breakout Badass!");
		
		// Ties the high score to the badass medal with the value 250 and shows scores as whole
		// numbers, e.g. 312.7 shown as 312.
		g.score(this.highscore, this.badass, 250, score -> new Integer(score.intValue()).toString());
	}
	
	@Override
	public MinigameBase makeMinigameInstance() {
		return new Breakout();
	};

	@Override
	protected Controls getControls() {
		// Arrows move the paddle; the B, O, G, U and S keys share one entry for typing letters.
		return new Controls(
				"Borgus invites Bogus to test his new videogame: a twisted version of the classic Breakout game.",
				new Key(KeyEvent.VK_LEFT, "Move Paddle Left"),
				new Key(KeyEvent.VK_RIGHT, "Move Paddle Right"),
				new MultiMapping("B, O, G, U, S Keys", "Type Letters", new Key[] {
					new Key(KeyEvent.VK_B, ""),	
					new Key(KeyEvent.VK_O, ""),
					new Key(KeyEvent.VK_G, ""),	
					new Key(KeyEvent.VK_U, ""),	
					new Key(KeyEvent.VK_S, "")
				})
			);
	}
	
	@Override
	public byte[] getCursors() {
		byte[] out = {5, 6};
		return out;
	}

	@Override
	public World getAssociatedWorld() {
		return World.BREAKOUT;
	}
	
}
