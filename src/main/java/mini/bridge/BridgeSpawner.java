/*
 * Sets up the bridge minigame for the world: it builds a Bridge instance, supplies the control
 * help shown to the player and its cursors, and records the win medal during initialization.
 * Subclasses can switch the game into demolition mode by overriding a single hook.
 */
package mini.bridge;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class BridgeSpawner extends DetailedMinigameSpawner {
	public static Medal winMedal;
	
	/**
	 * makeMinigameInstance is final, so overriding this is the only way a subclass changes how the
	 * Bridge is built; here it always gives false.
	 */
	protected boolean demolitionMode() {
		return false;
	}
	
	@Override
	public final MinigameBase makeMinigameInstance() {
		return new Bridge(demolitionMode());
	}
	
	@Override
	protected Controls getControls() {
		return new Controls(
				"Borgus gets a job as a bridge construction engineer.",
				new Button("Click a Point", 1, "Build"),
				new Button("Click a Line", 1, "Toggle Road"),
				new Button("Drag", 1, "Move"),
				new Button(3, "Delete"));
	}
	@Override
	public byte[] getCursors(){
		return new byte[] {6,9,9,9,9};
	}
	@Override
	public World getAssociatedWorld() {
		return World.BRIDGE;
	}
	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
		// Static, so every spawner shares the one medal and each initialize call overwrites it.
		winMedal = g.medal("Winer");
	}
	
}
