/*
 * Spawner for the Tulips minigame: it makes new Tulips instances and describes the controls shown
 * to the player, the cursor bytes and the associated world. initialize stores the "You win" medal
 * in a static field.
 */
package mini.tulips;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;
import bogus.minigame.detail.controls.MultiMapping;

import java.awt.event.KeyEvent;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class TulipsSpawner extends DetailedMinigameSpawner {
	/**
	 * Static so it can be reached without a spawner instance; null until initialize runs.
	 */
	public static Medal winMedal;
	
	@Override
	public MinigameBase makeMinigameInstance() {
		return new Tulips();
	}
	@Override
	protected Controls getControls() {
		return new Controls("Charles Bobuck enjoys his retirement.",
			new Button("Camera"),
			new MultiMapping(MultiMapping.WASD_MOVEMENT, "Walk"),
			new Key("Hold", KeyEvent.VK_SPACE, "Skip"),
			new Key(KeyEvent.VK_CONTROL, "Relax")
		);
	}
	@Override
	public byte[] getCursors() {
		return new byte[]{
			4,
			8,
			1
		};
	}

	@Override
	public World getAssociatedWorld() {
		return World.TULIPS;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
		winMedal = g.medal("You win");
	}
}
