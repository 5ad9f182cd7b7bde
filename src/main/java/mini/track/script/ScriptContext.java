package mini.track.script;

import mini.track.CutsceneCamera;
import mini.track.TrackDialogDisplay;
import mini.track.event.EventContext;
import mini.track.event.EventFx;
import mini.track.util.VariantIterator;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.eventscript.EventScriptManager;
import owg.util.eventscript.VoidTask;

/**
 * What a cutscene script is handed when it runs: the instance list it was queued in, the event
 * script manager that runs it, the dialog display and the cutscene camera installed for it. The
 * script runs on its own thread; each call below is a task the game thread carries out while the
 * script waits for it.
 */
public class ScriptContext implements EventContext
{
    public final InstanceList list;
    public final EventScriptManager eventScriptManager;
    public final TrackDialogDisplay dialogDisplay;
    public final CutsceneCamera camera;

    public ScriptContext(InstanceList list, EventScriptManager eventScriptManager, TrackDialogDisplay dialogDisplay, CutsceneCamera camera)
    {
        this.list = list;
        this.eventScriptManager = eventScriptManager;
        this.dialogDisplay = dialogDisplay;
        this.camera = camera;
    }

    /** Waits the given number of game steps. */
    public void sleep(int steps)
    {
        // Creates a throwaway entity that counts game steps and completes the task on the step the
        // count reaches steps. The check runs after the increment, so a steps value of 0 or 1
        // still waits one step.
        new VoidTask(eventScriptManager) {
            @Override public void run() {
                // Kept in a variable because inside the anonymous entity, this refers to the
                // entity rather than the task.
                final VoidTask task = this;
                new EntityBase(list) {
                    int count = 0;
                    @Override public void beginStep() { }
                    @Override public void step() {
                        if (++count >= steps) {
                            // Removed before completing so the counter steps no further and
                            // completes the task only once.
                            destroy();
                            task.complete();
                        }
                    }
                    @Override public void endStep() { }
                    @Override public void render() { }
                };
            }
        }.await();
    }

    /** Brings the entity, or each entity of an array or collection, back into the world with its effect. */
    @Override
    public void create(Object entity)
    {
        new VoidTask(eventScriptManager) {
            @Override public void run() {
                // A single entity or every element of an array or collection gets its effect. The
                // task completes only after all of them are started, so await returns with the
                // world already changed.
                VariantIterator.forEach(EntityBase.class, entity, EventFx::create);
                complete();
            }
        }.await();
    }

    /** Removes the entity, or each entity of an array or collection, from the world with its effect. */
    @Override
    public void destroy(Object entity)
    {
        new VoidTask(eventScriptManager) {
            @Override public void run() {
                VariantIterator.forEach(EntityBase.class, entity, EventFx::destroy);
                complete();
            }
        }.await();
    }
}
