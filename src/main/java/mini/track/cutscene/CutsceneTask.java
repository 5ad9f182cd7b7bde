/*
 * Contract for a cutscene that is started once, then polled until done.
 */
package mini.track.cutscene;

public interface CutsceneTask
{
    void start();
    boolean isComplete();
}
