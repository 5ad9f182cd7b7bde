/*
 * Callback receiving the pause manager and its new paused state.
 */
package bogus.minigame;

public interface PauseListener {
  public void pauseStateChanged(PauseManager pm, boolean paused);
}
