/*
 * Spawner for the harder variant: it builds PaymentHard instances, reports World.PAYMENT_HARD and
 * registers its own medal, while inheriting the parent's final controls and cursors, whose text
 * comes from this overridden description.
 */
package mini.payment;

import bogus.minigame.MinigameBase;

import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class PaymentHardSpawner extends PaymentSpawner {
	
	public static Medal hardWin;

	@Override
	public MinigameBase makeMinigameInstance() {
		return new PaymentHard();
	}
	
	@Override
	protected String description() {
		return "Bogus pays the Drummer for a second time--just for funsies!";
	}
	
	@Override
	public World getAssociatedWorld() {
		return World.PAYMENT_HARD;
	}
	
	@Override
	protected void initialize(MinigameSpawnerInitializationContext context) {
		hardWin = context.medal("Paid 200%!");
	}
}
