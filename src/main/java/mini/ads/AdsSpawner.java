/*
 * Registers the ads minigame with the world framework: it creates Ads instances, describes the
 * mouse and key controls, returns two cursor ids and ties the game to World.ADS. initialize fills
 * the three static medals that Ads reads, so it must run before Ads awards the pro medal.
 */
package mini.ads;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;
import bogus.minigame.detail.controls.Mapping;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class AdsSpawner extends DetailedMinigameSpawner {

	/**
	 * Static so Ads can award them without a spawner reference; they stay null until initialize
	 * runs.
	 */
	public static Medal win, pepper, pro;

	@Override
	public MinigameBase makeMinigameInstance() {
		return new Ads();
	}

	@Override
	protected Controls getControls() {
		return new Controls("Bogus works for Borgus as an artist at an advertisement agency.", new Button(
				MouseEvent.BUTTON1, "Select/Interact"), new Button(MouseEvent.BUTTON3, "Deselect"), new Key(KeyEvent.VK_X,
						"Delete Object"), new Mapping("Ctrl + C Key", "Copy Object"), new Mapping("Ctrl + V Key", "Paste Object"),
				new Mapping("Ctrl + X Key", "Cut Object"));
	}

	@Override
	public byte[] getCursors() {
		return new byte[] {5, 6};
	}

	@Override
	public World getAssociatedWorld() {
		return World.ADS;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
		win = g.medal("You win");
		pepper = g.medal("Borgus' Red Pepper", Medal.Value.SMALL);
		pro = g.medal("MMPSP MMPro");
	}

}
