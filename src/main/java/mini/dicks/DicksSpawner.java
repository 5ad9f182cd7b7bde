/*
 * Registers the carving minigame with the world. It creates a fresh Dicks instance on request,
 * describes its two mouse controls and supplies a one-entry cursor list. It links the minigame to
 * World.DICKS and obtains a named medal during initialize.
 */
package mini.dicks;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class DicksSpawner extends DetailedMinigameSpawner {

	@Override
	public MinigameBase makeMinigameInstance() {
		return new Dicks();
	}

	@Override
	protected Controls getControls() {
		return new Controls("Bogus uses his woodworking skills to make beautiful sculptures, then generously gives them away.", new Button("Draw on Plank", 1, "Cut Wood"), new Button("Click on Citizen", 1, "Give Sculpture"));
	}
	
	@Override
	public byte[] getCursors() {
		return new byte[] { 5 };
	}

	@Override
	public World getAssociatedWorld() {
		return World.DICKS;
	}

	/**
	 * Static, and null until initialize has run.
	 */
	public static Medal win;

	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
		win = g.medal("The Humble Life of a Whittler");
	}

}
