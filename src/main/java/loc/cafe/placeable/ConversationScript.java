/*
 * Gives a patron's Python conversation script its verbs: dialogue, choices, photos, nested
 * scripts, sleeping, moving Bogus, loading audio, singing with timed lyrics and starting video.
 * begin must run first; it stores the event-script manager and patron that every later verb uses,
 * then calls the script's "conversation" function. The blocking verbs wrap their work in an
 * EventTask on that manager and await it. The task registers an end-step listener that checks its
 * condition once per game step and completes the task when the condition is met, so the script
 * waits while the game loop keeps running. Clip loading and video start-up run on their own
 * threads, and those listeners watch the threads through isAlive.
 */
package loc.cafe.placeable;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.entity.EndStepListener;
import fenlanix.entity.py.CallableWrapper;
import fenlanix.entity.py.SimplePythonScriptPlaceable;
import fenlanix.functional.Either;
import fenlanix.functional.Left;
import fenlanix.functional.None;
import fenlanix.functional.Option;
import fenlanix.functional.Right;
import fenlanix.functional.Some;
import fenlanix.util.AudacityLabelProcessor;
import fenlanix.util.TimeSpan;
import fenlanix.util.tex.VideoTex;
import fenlanix.util.tex.VideoTexBuilder;
import fenlanix.util.tex.VideoTexEntity;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import loc.cafe.Cafe;
import loc.cafe.messages.Dialog;
import loc.cafe.messages.DialogWithChoices;
import loc.cafe.messages.Photograph;

import org.python.core.Py;
import org.python.core.PyObject;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.operations.OperationFailedException;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.eventscript.EventScriptManager;
import owg.util.eventscript.EventTask;
import owg.util.eventscript.VoidEventTask;

import world.Global;

public class ConversationScript extends SimplePythonScriptPlaceable
{
    /**
     * The patron that this script has been called on.
     */
    public Patron patron;

    /**
     * Only assigned in begin, and handed to every dialog helper and EventTask, so begin must come
     * before any other verb.
     */
    private EventScriptManager man;

    /**
     * Becomes the 6 ms TimeSpan passed to each VideoTexEntity that video creates.
     */
    private static final long VIDEO_POLL_TIMEOUT_MILLISECONDS = 6;

    public ConversationScript(final InstanceList list, final Editor2D editor, final V2D pos) throws OperationFailedException
    {
        super(list, editor, pos);
    }

    /**
     * The fields are set before the Python function is called, because that function calls back
     * into say, ask and the other verbs, which read man and patron. A script with no conversation
     * function only prints the stack trace.
     */
    public void begin(final EventScriptManager man, final Patron patron)
    {
        assert patron != null;
        this.patron = patron;
        this.man = man;

        try { callOrThrow("conversation"); }
        catch (NoSuchMethodException e) { e.printStackTrace(); }

    }

    public void say(final String message)
    {
        Dialog.show(list, man, patron, message);
    }

    public String ask(final String question, final String... options)
    {
        return DialogWithChoices.ask(list, man, patron, question, options);
    }

    public CallableWrapper makeSing(final String songFileName, final String lyricsFileName, final PyObject onLyricStart, final PyObject onLyricEnd)
    {
        // If the song or the lyrics file is missing, the method returns null and nothing is loaded
        // or played.
        final File songFile = Global.contentRelative("/songs/" + songFileName);
        if (!songFile.exists()) {
            System.err.println("Song file " + songFile.getAbsolutePath() + " does not exist!");
            return null;
        }

        final File lyricsFile = Global.contentRelative("/lyrics/" + lyricsFileName);
        if (!lyricsFile.exists()) {
            System.err.println("Lyrics file " + lyricsFile.getAbsolutePath() + " does not exist!");
            return null;
        }

        final List<Lyric> lyrics = new LinkedList<>();
        AudacityLabelProcessor.process(lyricsFile, (timeStart, timeEnd, label) ->
        {
            // Label times in seconds become step counts at a fixed 30 steps per second. For a
            // label from 1.25 s to 2.5 s, Math.round gives 37.5 → 38 and 75.0 → 75.
            final Lyric lyric = new Lyric(Math.round(timeStart*30f), Math.round(timeEnd*30f), label);
            lyrics.add(lyric);
        });

        // Blocks through getClip's event task until the clip has loaded, so loading happens when
        // makeSing is called, not when the song starts.
        final Clip songClip = getClip(songFile);
        EndStepListener endStepListener = new EndStepListener()
        {
            private boolean isListening = true;
            private int steps = 0;
            private Lyric lastStartedLyric;

            @Override
            public void stopListening(final boolean forced) { return; }

            // Works through the lyric list as a queue, one step at a time. The head lyric fires
            // onLyricStart once steps reaches startStep, then fires onLyricEnd once steps reaches
            // endStep, and is then removed. Because the start branch returns, a lyric never starts
            // and ends in the same step. For a lyric spanning 38–75, the start fires on step 38,
            // the end on step 75, and the next lyric can start on step 76 at the earliest.
            @Override
            public void onEndStep()
            {
                // When the queue is empty, the listener turns itself off. The steps counter stops
                // advancing from then on.
                if (lyrics.isEmpty()) {
                    isListening = false;
                    return;
                }

                steps++;
                final Lyric headLyric = lyrics.get(0);

                // Compared by identity: lastStartedLyric marks the head whose start callback has
                // already fired.
                if (headLyric != lastStartedLyric) {
                    if (steps >= headLyric.startStep) {
                        lastStartedLyric = headLyric;
                        onLyricStart.__call__(Py.java2py(headLyric));
                    }

                    return;
                }

                if (headLyric.endStep > steps) return;

                onLyricEnd.__call__();

                lyrics.remove(0);
            }

            @Override
            public boolean isListening()
            {
                return isListening;
            }
        };

        // Calling the wrapper registers the lyric listener and starts playback together, so step
        // counting begins at that call. It returns the clip length in seconds, for example 183500
        // ms → 183.5.
        return new CallableWrapper()
        {
            @Override
            public Object __call__(final Object... args)
            {
                addEndStepListener(endStepListener);
                songClip.play();
                return songClip.getMillisecondLength() / 1000f;
            }
        };
    }


    /**
     * Times are in game steps at the 30-per-second rate used by makeSing. lengthSteps is endStep
     * minus startStep, so 38–75 gives 37.
     */
    public static class Lyric
    {
        public final int startStep, endStep, lengthSteps;
        public final String text;
        public Lyric(int startStep, int endStep, final String text)
        {
            this.startStep = startStep;
            this.endStep = endStep;
            this.lengthSteps = endStep - startStep;
            this.text = text;
        }
    }

    public void photo(final String textureName, final String description)
    {
        Photograph.photo(list, man, textureName, description);
    }

    /**
     * Runs the other script on the current call with this script's manager and patron, so it
     * finishes before the next line of the caller runs.
     */
    public void script(final ConversationScript script)
    {
        script.begin(man, patron);
    }

    /**
     * Waits ceil(seconds × targetSPS) steps. At 60 SPS, 0.5 s is 30 steps and 0.01 s rounds up to
     * 1 step.
     */
    public void sleep(final float seconds)
    {
        new VoidEventTask(man) {
            @Override
            protected void run()
            {
                final VoidEventTask task = this;
                final int sps = Cafe.instance().getCoreParams().targetSPS;
                // The alarm belongs to this placeable and counts its steps. Its callback completes
                // the task that await is blocking on.
                ConversationScript.this.alarm(() -> task.complete()).start((int)Math.ceil(seconds * sps));
            }
        }.await();
    }

    /**
     * Starts Bogus moving, then checks once per end step until Bogus has stopped. The task
     * completes whenever movement ends, even away from targetPos; a miss is only logged.
     */
    public void moveBogus(final V2F targetPos, final float speed)
    {
        new VoidEventTask(man) {
            @Override
            protected void run()
            {
                final VoidEventTask task = this;
                final Cafe cafe = Cafe.instance(Cafe.class);

                cafe.bogus.moveTowards(targetPos, speed);

                ConversationScript.this.addEndStepListener(new EndStepListener()
                {
                    private boolean isListening = true;

                    @Override
                    public void stopListening(boolean forced) { return; }

                    @Override
                    public void onEndStep()
                    {
                        if (cafe.bogus.isMoving()) return;

                        isListening = false;

                        // Check if we missed the mark
                        if (!cafe.bogus.state.pos.equals(targetPos)) {
                            System.err.println("Warning: Bogus stopped moving but ended at " + cafe.bogus.state.pos + ". Expected: " + targetPos);
                        }

                        task.complete();
                    }

                    @Override
                    public boolean isListening()
                    {
                        return isListening;
                    }
                });
            }
        }.await();
    }


    /**
     * Loads the clip on its own thread so the game loop does not stall. The end-step listener
     * waits for the thread to die and then reads its result: Left holds the clip and Right the
     * exception. A failure completes the task with null. A clip that loads is registered to be
     * disposed along with the cafe.
     */
    public Clip getClip(final File audioClipFile)
    {
        final EventTask<Clip> task = new EventTask<Clip>(man)
        {
            @Override
            protected void run()
            {
                final EventTask<Clip> eventTask = this;
                try {
                    final AtomicReference<Either<Clip, Exception>> clipLoaderResult = new AtomicReference<>();

                    final Thread clipLoader = new Thread("Clip loader thread for " + audioClipFile.getName()) {
                        @Override
                        public void run()
                        {
                            try {
                                final String clipName = Audio.load(audioClipFile.getParentFile(), audioClipFile.getName(), 0);
                                Clip clip = Audio.getClip(clipName);
                                clipLoaderResult.set(new Left<>(clip));
                            } catch (Exception e) {
                                System.err.println("An unexpected exception occurred while loading the audio clip " +
                                        audioClipFile + " in the loader thread");
                                e.printStackTrace();
                                clipLoaderResult.set(new Right<>(e));
                            }
                        }
                    };

                    clipLoader.start();
                    ConversationScript.this.addEndStepListener(new EndStepListener()
                    {
                        private boolean isListening = true;

                        @Override
                        public void stopListening(boolean forced) { return; }

                        @Override
                        public void onEndStep()
                        {
                            // The result is read only after the thread has ended, so the loader
                            // has already stored its Left or Right value.
                            if (clipLoader.isAlive()) return;

                            clipLoaderResult.get().match(clip -> {
                                // Dispose the clip together with the cafe
                                Cafe.instance(Cafe.class).addDisposable(isGLThread -> clip.dispose());

                                eventTask.complete(clip);
                            }, exception ->
                            {
                                System.err.println("Got exception from videoTexStart in endStep: " + exception +
                                        "\nCompleting task with null.");
                                eventTask.complete(null);
                            });


                            isListening = false;

                        }

                        @Override
                        public boolean isListening()
                        {
                            return isListening;
                        }
                    });
                }

                catch (Exception e) {
                    // Failures here come from setting up the thread or the listener, not from the
                    // load itself. The task completes with null at once, without waiting a step.
                    System.err.println("An unexpected exception occurred while loading the audio clip " +
                            audioClipFile + ". Completing the task with null.");
                    e.printStackTrace();
                    complete(null);
                }
            }
        };

        return task.await();
    }

    /**
     * gameSps is read when video is called, outside the task, and is passed with mediaFps to each
     * VideoTexEntity that is created.
     */
    public VideoTexEntity video(final VideoTexBuilder videoTexBuilder, final float mediaFps)
    {
        final float gameSps = BogusCore.getTargetSPS();

        final EventTask<VideoTexEntity> task = new EventTask<VideoTexEntity>(man) 
        {
            @Override
            protected void run()
            {
                final EventTask<VideoTexEntity> eventTask = this;

                try {
                    // makeVideoTex runs inside the task, so an IOException from it reaches the
                    // first catch below. Only start() is moved off to the helper thread.
                    final VideoTex videoTex = videoTexBuilder.makeVideoTex();

                    // Starts as None and is set to Some only when start() throws, so None after
                    // the thread ends means success.
                    final AtomicReference<Option<Exception>> videoTexStartException = new AtomicReference<>(new None<>());

                    Thread videoTexStarter = new Thread("VideoTex starter") {
                        @Override
                        public void run()
                        {
                            try {
                                videoTex.start();
                            } catch (Exception e) {
                                System.err.println("An unexpected exception occurred while starting " + videoTex);
                                e.printStackTrace();
                                videoTexStartException.set(new Some<>(e));
                            }

                        }
                    };

                    videoTexStarter.start();
                    ConversationScript.this.addEndStepListener(new EndStepListener()
                    {
                        private boolean isListening = true;

                        @Override
                        public void stopListening(boolean forced) { return; }

                        @Override
                        public void onEndStep()
                        {
                            // Until the starter thread ends, the listener stays registered and the
                            // script keeps waiting.
                            if (videoTexStarter.isAlive()) return;

                            videoTexStartException.get().match(exception ->
                            {
                                System.err.println("Got exception from videoTexStart in endStep: " + exception +
                                "\nCompleting task with null.");
                                eventTask.complete(null);
                            }, () ->
                            {
                                VideoTexEntity videoTexEntity = new VideoTexEntity(ConversationScript.this.list, videoTex, mediaFps, gameSps,
                                        new TimeSpan(VIDEO_POLL_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS));
                                eventTask.complete(videoTexEntity);
                            });

                            isListening = false;
                        }

                        @Override
                        public boolean isListening()
                        {
                            return isListening;
                        }
                    });
                } catch (IOException e) {
                    System.err.println("An IOException occurred while attempting to start the video using the builder: "
                                + videoTexBuilder + "\nCompleting task with null.");
                    e.printStackTrace();
                    complete(null);
                } catch (Exception e) {
                    System.err.println("An unexpected error occurred while attempting to start the video using the builder: "
                            + videoTexBuilder + "\nCompleting task with null.");
                    e.printStackTrace();
                    complete(null);
                }
            }
        };

        return task.await();
    }


}
