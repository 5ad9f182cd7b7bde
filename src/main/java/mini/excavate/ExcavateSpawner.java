/*
 * Describes the excavation minigame to the host game. It creates a fresh Excavate for each
 * instance, lists the control bindings shown to the player, and supplies cursor ids and the
 * associated world. It also registers five medals. The medal fields are static and stay null until
 * initialize runs, and a later initialize replaces them.
 */
package mini.excavate;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class ExcavateSpawner extends DetailedMinigameSpawner {
	public static Medal win;
	public static Medal bling;
	public static Medal rescueDassdoggs;
	public static Medal skyscraper;
	public static Medal eggmanPlaced;
	@Override
	public MinigameBase makeMinigameInstance() {return new Excavate();}
	@Override
	protected Controls getControls() {
		return new Controls("Bogus rebuilds his house.",
				new MultiMapping(MultiMapping.WASD_MOVEMENT, "Move"),
				new Key(16, "Crouch"),
				new Key("Hold", 16, "Crouch"),
				new Key(32, "Jump"),
				new Button(1, "Break blocks"),
				new Button(3, "Build/Interact"),
				new Key(79, "View Objectives"),
				new Key(73, "View Inventory"),
				new Key("Hold", 9, "Quick Inventory"));
	}
	@Override
	public byte[] getCursors() {
		return new byte[] {5, 6, 10, 10, 10};
	}
	@Override
	public World getAssociatedWorld() {
		return World.EXCAVATE;
	}
	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
		// The first medal uses the default value; the other four are SMALL.
		win = g.medal("Flip that House!");
		bling = g.medal("Bling", Medal.Value.SMALL);
		rescueDassdoggs = g.medal("Rescue Dassdoggs", Medal.Value.SMALL);
		skyscraper = g.medal("Skyscraper", Medal.Value.SMALL);
		eggmanPlaced = g.medal("Brotherly Love", Medal.Value.SMALL);
	}
}
