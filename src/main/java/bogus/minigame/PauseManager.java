/*
 * Contract for setting and querying pause and registering change listeners.
 */
package bogus.minigame;

public interface PauseManager {
  public void setPaused(boolean p);

  public boolean isPaused();

  public boolean addPauseListener(PauseListener listener);

  public boolean removePauseListener(PauseListener listener);
}
