package mini.track.cutscene;

import java.util.function.Consumer;

import mini.track.Track;
import mini.track.script.ScriptContext;
import mini.track.util.ConsumerConverter;

/** Enqueues cutscenes onto the sequential cutscene task runner. */
public final class CutsceneEnqueuer
{
    /** Enqueue a cutscene, which will be performed sequentially after all the other queued cutscenes have played */
    public static void enqueueCutscene(Object scriptContextConsumerOrLambda) {

        // Accepts either a ready Consumer or another lambda form; the converter normalises it so
        // the task only deals with one type.
        final Consumer<ScriptContext> scriptContextConsumer = ConsumerConverter.convert(scriptContextConsumerOrLambda);

        final EventScriptCutsceneTask eventScriptCutsceneTask =
                new EventScriptCutsceneTask(
                        scriptContextConsumer,
                        Track.track().list());

        // The task is only queued here; it starts when the runner reaches it, not at this call.
        Track.track().cutsceneRunner.enqueue(eventScriptCutsceneTask);
    }

    private CutsceneEnqueuer() { }
}
