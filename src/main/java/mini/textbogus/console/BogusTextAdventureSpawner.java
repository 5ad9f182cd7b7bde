/*
 * Registers the text adventure as a world minigame: it creates BogusTextAdventure instances,
 * describes the controls, links the game to the TEXTBOGUS world and creates its medal.
 */
package mini.textbogus.console;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class BogusTextAdventureSpawner extends DetailedMinigameSpawner {

	@Override
	public MinigameBase makeMinigameInstance() {
		return new BogusTextAdventure();
	}

	@Override
	protected Controls getControls() {
		return new Controls("Bogus goes to borrow a tool from Borgus, but forgets why.",
				new MultiMapping(MultiMapping.ANY_KEY, "Type Words"));
	}

	@Override
	public byte[] getCursors() {
		return new byte[] { 5, 6 };
	}

	@Override
	public World getAssociatedWorld() {
		return World.TEXTBOGUS;
	}
	
	/**
	 * Set by initialize and awarded by BogusTextAdventure after a win; null until initialize runs.
	 */
	public static Medal win;

	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
		win = g.medal("Beep Boop Winner");
	}

}
