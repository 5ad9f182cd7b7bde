/*
 * Registers the 2D Pacman minigame with the world. Each spawn builds a fresh Pacman. The controls
 * pair the description text with arrow-key movement, cursor 5 is requested, and initialize creates
 * the medal kept in win.
 */
package mini.pacman;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

/**
 * Pac-man minigame.
 */
public class PacmanSpawner extends DetailedMinigameSpawner {
  public static Medal win;

  @Override
  public MinigameBase makeMinigameInstance() {
    return new Pacman();
  }

  protected String description() {
    return "Bogus seeks to satisfy his immense hunger for ghost meat.";
  }

  @Override
  protected final Controls getControls() {
    return new Controls(description(), MultiMapping.ARROW_KEY_MOVEMENT);
  }

  @Override
  public final byte[] getCursors() {
    // A new array is returned on each call, so callers cannot alter a shared one.
    return new byte[] {5};
  }

  @Override
  public World getAssociatedWorld() {
    return World.PACMAN;
  }

  @Override
  protected void initialize(MinigameSpawnerInitializationContext g) {
    win = g.medal("Puckm'n");
  }
}
