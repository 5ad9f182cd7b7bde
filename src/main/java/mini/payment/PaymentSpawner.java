/*
 * Spawner for the payment minigame: it creates a Payment with false as its argument, names its
 * world, registers the win medal in initialize, and supplies the controls and cursor bytes.
 */
package mini.payment;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class PaymentSpawner extends DetailedMinigameSpawner {
	
	public static Medal win;
	
	@Override
	public MinigameBase makeMinigameInstance() {
		return new Payment(false);
	}

	/**
	 * Left overridable so subclasses can change the controls text, since getControls calls this
	 * instead of holding a fixed string.
	 */
	protected String description() {
		return "Bogus attempts to repay the Drummer!";
	}

	@Override
	protected final Controls getControls() {
		return new Controls(description(), MultiMapping.WASD_MOVEMENT, 
				new MultiMapping(MultiMapping.ARROW_KEY_MOVEMENT, "Hold Arrow Keys", "Throw Money"));
	}

	@Override
	public final byte[] getCursors() {
		return new byte[] {5, 1};
	}

	@Override
	public World getAssociatedWorld() {
		return World.PAYMENT;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext context) {
		win = context.medal("Paid in full!");
	}

}
