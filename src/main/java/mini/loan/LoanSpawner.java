/*
 * Registers the loan minigame with the world. It builds a new LoanGame on request, describes the
 * controls (mouse button to interact, A and D to walk), names the game's world and looks up its
 * two medals.
 */
package mini.loan;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;
import bogus.minigame.detail.controls.MultiMapping;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class LoanSpawner extends DetailedMinigameSpawner {

	public static Medal win;
	public static Medal madeRent;

	@Override
	public MinigameBase makeMinigameInstance() {
		return new LoanGame();
	}

	@Override
	protected Controls getControls() {
		return new Controls("Bogus needs to make rent for his business in 12 hours.",
				new Button(MouseEvent.BUTTON1, "Interact"),
				new MultiMapping("A and D Keys", "Walk down Street", new Key(KeyEvent.VK_D, "Move Right"), new Key(KeyEvent.VK_A, "Move Left"))
		);
	}

	@Override
	public byte[] getCursors() {
		return new byte[]{5, 3};
	}

	@Override
	public World getAssociatedWorld() {
		return World.LOAN;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext context) {
		// The medals are static and stay null until initialize runs, so reading them earlier gives
		// null.
		win = context.medal("Winner");
		madeRent = context.medal("Made rent!");
	}
	
}
