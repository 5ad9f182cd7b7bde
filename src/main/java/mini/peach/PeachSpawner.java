/*
 * Registers the minigame. It builds Peach instances, describes the single Interact control on
 * button 1 (the button God.clicked checks), and stores the medal in the static win so that End can
 * award it.
 */
package mini.peach;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class PeachSpawner extends DetailedMinigameSpawner{
	public static Medal win;
	public MinigameBase makeMinigameInstance(){
		return new Peach();
	}
	protected Controls getControls(){
		return new Controls("A benevolent reptilian goddess aids Bogus "
						+ "in raising a peach tree. Meanwhile, Borgus longs "
						+ "for the taste of peaches.", 
						new Button((byte) 1, "Interact"));
	}
	@Override
	public byte[] getCursors() {
		return new byte[] {5, 6};
	}
	public World getAssociatedWorld() {
		return World.PEACH;
	}
	protected void initialize(MinigameSpawnerInitializationContext g) {
			// This must run before any End is built, because End calls win.award().
			win = g.medal("The Fruit's of Your Labor");
	}
}
