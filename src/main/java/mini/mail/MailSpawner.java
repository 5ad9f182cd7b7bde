/*
 * Registers the mail minigame with the world: it creates Mail instances, describes its story and
 * controls, lists cursor values and ties it to World.MAIL. initialize looks up three medals by
 * name and stores them in static fields, so game code can reach them once initialization has run.
 */
package mini.mail;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class MailSpawner extends DetailedMinigameSpawner {
	public static Medal win, peanut, doggs;
	
	@Override
	public MinigameBase makeMinigameInstance() {
		return new Mail();
	}

	@Override
	protected Controls getControls() {
		return new Controls("Bogus is too impatient to wait in line for his packages, and instead " +
				"searches for them in the mail truck.",

				new Button("Inspect Package"), new Button("Tap or Hold", 1, "Punch"),
				new Button(3, "Reject Package"));
	}

	@Override
	public byte[] getCursors() {
		// Four cursor values handed to the spawner framework as raw bytes.
		return new byte[] { 5, 10, 10, 10 };
	}

	@Override
	public World getAssociatedWorld() {
		return World.MAIL;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
		// The quoted names are the lookup keys the context resolves, so they must match exactly as
		// written.
		win = g.medal("Winer");
		peanut = g.medal("Ms. Peanut's Mail Order Medal");
		doggs = g.medal("ATD! (All Twenty Doggs!)");
	}
}
