/*
 * Registers the jousting minigame with the surrounding game. It supplies a factory for Joust, a
 * control description, cursor ids and the associated world. initialize creates a high-score
 * counter and three medals, and ties them to that counter at 1000, 6000 and 12000.
 */
package mini.joust;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.IncreasingCounter;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class JoustSpawner extends DetailedMinigameSpawner {
	/**
	 * These statics are filled only by initialize and stay null until it has run.
	 */
	public static IncreasingCounter highscore;
	public static Medal win0;
	public static Medal win1;
	public static Medal win2;

	@Override
	public MinigameBase makeMinigameInstance() {
		return new Joust();
	}

	@Override
	protected Controls getControls() {
		// The key codes follow java.awt.event.KeyEvent: 37 and 39 are the left and right arrows,
		// and 65, 83 and 68 are A, S and D, all mapped to flapping.
		return new Controls(
				"Bogus joins the local jousting tournament.",
				new Key(37, "Move left"),
				new Key(39, "Move Right"),
				new MultiMapping("A, S, or D", "Flap", new Key(83, "Flap"), new Key(65,
						"Flap"), new Key(68, "Flap")));
	}

	@Override
	public byte[] getCursors() {
		return new byte[] { 5, 6 };
	}

	@Override
	public World getAssociatedWorld() {
		return World.JOUST;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext context) {
		highscore = context.increasingCounter();
		win0 = context.medal("Whatever", Medal.Value.SMALL);
		win1 = context.medal("Nice", Medal.Value.NORMAL);
		win2 = context.medal("Oh baby!", Medal.Value.NORMAL);
		// The thresholds ascend with the medals, from "Whatever" at 1000 through "Oh baby!" at
		// 12000.
		context.scoreWithReadableIntCounter(highscore, win0, 1000);
		context.scoreWithReadableIntCounter(highscore, win1, 6000);
		context.scoreWithReadableIntCounter(highscore, win2, 12000);
	}

}
