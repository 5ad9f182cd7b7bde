/*
 * Plays queued cutscene tasks one after another from its beginStep hook. Tasks wait in a FIFO
 * queue, and at most one unfinished task is held as current. The runner counts as idle only when
 * the queue is empty and nothing is current.
 */
package mini.track.cutscene;

import java.util.LinkedList;
import java.util.Queue;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;

public final class SequentialCutsceneTaskRunnerImpl
        extends EntityBase
        implements SequentialCutsceneTaskRunner, Ephemeral
{
    private final Queue<CutsceneTask> cutsceneTasks = new LinkedList<>();

    private CutsceneTask currentCutsceneTask;

    public SequentialCutsceneTaskRunnerImpl(InstanceList instanceList)
    {
        super(instanceList);
    }

    @Override
    public void enqueue(CutsceneTask cutsceneTask)
    {
        cutsceneTasks.add(cutsceneTask);
    }

    @Override
    public boolean allQueuedTasksCompleted() {
        if (cutsceneTasks.isEmpty() && currentCutsceneTask == null)
            return true;
        else
            return false;
    }

    @Override
    public void beginStep() {

        // Wait for the current cutscene task to complete before starting the next one
        if (currentCutsceneTask != null) {
            // While the current task is unfinished, the rest of the queue waits. Once it reports
            // complete, the queue is drained in this same frame.
            if (currentCutsceneTask.isComplete())
                currentCutsceneTask = null;
            else
                return;
        }

        while (!cutsceneTasks.isEmpty()) {
            final CutsceneTask cutsceneTask = cutsceneTasks.remove();

            // Tasks that finish during start or their first poll are dropped, and the next one
            // starts at once. For example, with queue [A, B, C] where A completes instantly, B is
            // started in the same call and becomes current if it is still running.
            cutsceneTask.start();

            if (!cutsceneTask.isComplete()) {
                currentCutsceneTask = cutsceneTask;
                break;
            }
            else {
                currentCutsceneTask = null;
            }
        }
    }

    @Override public void step() {

    }

    @Override public void endStep() {

    }

    @Override public void render() {

    }
}
