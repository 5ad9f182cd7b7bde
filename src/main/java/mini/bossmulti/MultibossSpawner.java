/*
 * Registers the multiboss minigame: it names its world, creates Multiboss instances, describes the
 * controls and keeps a medal and a level-completion counter in static fields. initialize must run
 * before anAttemptWasMade or onLevelCompleted, since both use the counter it sets. PrettySweet
 * calls onLevelCompleted once for each won level.
 */
package mini.bossmulti;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;
import bogus.minigame.detail.controls.MultiMapping;
import bogus.minigame.detail.controls.Section;

import java.awt.event.KeyEvent;

import world.Counter;
import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class MultibossSpawner extends DetailedMinigameSpawner {

	public static Medal win;
	private static Counter levelsCompletedCounter;

	@Override
	public World getAssociatedWorld() {
		return World.MULTIBOSS;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
		win = g.medal("Mission Complete!");
		levelsCompletedCounter = g.counter();
	}
	
	@Override
	public MinigameBase makeMinigameInstance() {
		return new Multiboss();
	}

	@Override
	protected Controls getControls() {
		// Both arrow keys share one mapping for firing cones and belong to Bogus, while up and
		// down go to the Drummer section.
		MultiMapping<Key> shoot = new MultiMapping<>("Left and Right Keys", "Fire Cones", new Key(KeyEvent.VK_LEFT, ""), new Key(KeyEvent.VK_RIGHT, ""));
		
		Section bogus = new Section("Bogus",
				new MultiMapping(MultiMapping.WASD_MOVEMENT, "Move"),
				shoot);
		Section drummer = new Section("Drummer",
				new Key(KeyEvent.VK_UP, "Jump"),
				new Key(KeyEvent.VK_DOWN, "Duck")
				);

		return new Controls("Bogus, aided remotely by the Drummer, climbs Borgus' fortress to save the day.",
				bogus,
				drummer);
	}

	@Override
	public byte[] getCursors() {
		return new byte[] {5, 1, 7, 9, 9, 9};
	}
	/**
	 * True from the third completed level on: with the counter at 3, 3 > 2 holds; at 2 it does
	 * not.
	 */
	public static boolean anAttemptWasMade() {
		//true once more than two levels have been completed
		if(	levelsCompletedCounter.value()>2 )
		return true;
		return false;
	}
	public static void onLevelCompleted() {
		levelsCompletedCounter.adjustBy(1);
	}

}
