/*
 * Registers the drum-lesson minigame: it creates Asmr instances, describes the mouse controls for
 * stroking and striking the drum, supplies cursor ids and the associated world, and creates the
 * tingles medal during initialisation.
 */
package mini.asmr;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class AsmrSpawner extends DetailedMinigameSpawner {
	/**
	 * Stays null until initialize has run.
	 */
	public static Medal tingles;

	@Override
	public MinigameBase makeMinigameInstance() {
		return new Asmr();
	}

	@Override
	protected Controls getControls() {
		return new Controls("The Drummer gives Bogus ASMR tingles with his latest drumming lesson.",
				new Button("Twirl Mouse", "Stroke Drum"), new Button("Click", 1, "Strike Drum"));
	}

	@Override
	public byte[] getCursors() {
		return new byte[] { 5, 1 };
	}

	@Override
	public World getAssociatedWorld() {
		return World.ASMR;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
		tingles = g.medal("~*tingles*~");
	}
}
