/*
 * Registers the gallery minigame. It creates Gallery instances, describes the control scheme shown
 * to the player, supplies the cursor list and ties the game to World.GALLERY. During
 * initialization it obtains the "Five Stars!" medal into a static field that other code can award.
 */
package mini.gallery;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class GallerySpawner extends DetailedMinigameSpawner {

  /**
   * Stays null until initialize has run with a context.
   */
  public static Medal fiveStars;
  
  public GallerySpawner() {
  }

  @Override
  public MinigameBase makeMinigameInstance() {
    return new Gallery();
  }

  @Override
  protected Controls getControls() {
    return new Controls("Bogus curates an art gallery!",
        new MultiMapping(MultiMapping.WASD_MOVEMENT, "Move"),
        new Button(MouseEvent.BUTTON1, "Place painting/interact"),
        new Button(MouseEvent.BUTTON3, "Toggle Place Mode"),
        new Key("Hold", KeyEvent.VK_TAB, "Paintings menu")
    );
  }

  @Override
  public byte[] getCursors() {
    // A new array is built on every call, so callers may change it freely.
    return new byte[] {
        5,
        3,
        1
    };
  }

  @Override
  public World getAssociatedWorld() {
    return World.GALLERY;
  }

  @Override
  protected void initialize(MinigameSpawnerInitializationContext context) {
    fiveStars = context.medal("Five Stars!");
  }
  
}
