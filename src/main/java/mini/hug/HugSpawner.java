/*
 * Registers the hug minigame with the world. It builds Hug instances, describes arrow-key
 * controls, ties the game to World.HUG and creates two medals in initialize.
 */
package mini.hug;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class HugSpawner extends DetailedMinigameSpawner {
	
  /**
   * Assigned in initialize. Understanding awards win.
   */
  public static Medal win, secret;
	
	public MinigameBase makeMinigameInstance() {
		return new Hug();
	}

	protected Controls getControls() {
		return new Controls( "Learn about obtaining consent with Bogus and Borgus!",
				MultiMapping.ARROW_KEY_MOVEMENT );
	}

	public byte[] getCursors() { return new byte[] { 5, 6 }; }

	public World getAssociatedWorld() {
		return World.HUG;
	}

	@Override
	protected void initialize( MinigameSpawnerInitializationContext g ) {
		
		win = g.medal( "You're Win" );
		secret = g.medal( "YOUR win", Medal.Value.SMALL ).setDetail( "(TOP SECRET)" );

	}

}
