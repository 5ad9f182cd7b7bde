/*
 * Runs a script as a one-shot cutscene task. Start builds an EventScriptManager wired to this
 * object's callbacks. Each isComplete call then advances that manager one step and reports a flag
 * that the complete or terminate callback sets. The entity is invisible and its frame hooks are
 * empty, so it advances only when the queue runner polls it. Disposing it before it finishes
 * terminates the running script.
 */
package mini.track.cutscene;

import fenlanix.entity.FenlanixEntity;

import java.util.function.Consumer;

import mini.track.CutsceneCamera;
import mini.track.Track;
import mini.track.script.ScriptContext;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.eventscript.EventScriptManager;

public class EventScriptCutsceneTask extends FenlanixEntity implements Disposable, CutsceneTask, Ephemeral
{
    private EventScriptManager eventScriptManager;
    private boolean isComplete = false;
    private final Consumer<ScriptContext> script;
    private final InstanceList instanceList;

    public EventScriptCutsceneTask(Consumer<ScriptContext> script, InstanceList instanceList)
    {
        super(instanceList);
        setVisible(false);
        this.script = script;
        this.instanceList = instanceList;
    }

    protected void startImpl()
    {
        // runScript, complete and terminate are handed over as callbacks. Complete refreshes the
        // solid quad tree and minimap before setting the flag; terminate only sets the flag.
        eventScriptManager = new EventScriptManager(this::runScript, this::complete, this::terminate);
        eventScriptManager.start();
    }

    protected boolean isCompleteImpl() {
        // Polling has a side effect: each call advances the script once, so the runner's check
        // right after start already runs a step.
        eventScriptManager.step();
        return isComplete;
    }

    private void runScript()
    {
        // A fresh cutscene camera is made active before the script runs, and goes into the
        // ScriptContext so the script can drive it.
        final CutsceneCamera cutsceneCamera = Track.track().player.trackCamera.createCutsceneCamera();
        Track.track().player.trackCamera.useCutsceneCamera(cutsceneCamera);

        final ScriptContext scriptContext = new ScriptContext(
                instanceList,
                eventScriptManager,
                Track.track().dialogDisplay,
                cutsceneCamera);

        script.accept(scriptContext);

    }

    private void terminate()
    {
        isComplete = true;
    }

    private void complete()
    {
        Track.track().updateSolidQuadTree();
        Track.track().updateMinimap();

        isComplete = true;

    }

    @Override public void beginStep() {

    }

    @Override public void step() {

    }

    @Override public void render() {

    }

    @Override
    public void dispose(boolean isGLThread) {
        // A manager exists only after start, and one that has already finished is left alone.
        if (!isComplete && eventScriptManager != null)
            eventScriptManager.terminate();
    }

    /**
     * Set by start, so a second start throws, and isComplete answers false until the task has
     * started.
     */
    private boolean started = false;

    @Override public final void start()
    {
        if (started)
            throw new IllegalStateException("Please don't call start twice");

        started = true;

        startImpl();
    }

    @Override public final boolean isComplete()
    {
        if (started)
            return isCompleteImpl();
        else
            return false;
    }
}
