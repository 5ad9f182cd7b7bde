/*
 * Queue that plays cutscene tasks one at a time, in order.
 */
package mini.track.cutscene;

public interface SequentialCutsceneTaskRunner
{
    void enqueue(CutsceneTask cutsceneTask);
    boolean allQueuedTasksCompleted();
}
