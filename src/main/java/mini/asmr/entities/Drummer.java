/*
 * Runs a scripted drum lesson as a FIFO queue of Busy suppliers. Each step's Busy either plays a
 * clip whose continuation pulls the next supplier through dequeue, or waits for satisfaction to
 * cross a threshold and then throws BusyChangedException with its successor. step() advances the
 * current Busy each frame and installs successors through setBusy, which copies caption state keys
 * into stateKeys and starts or clears strikes. studentStroked and studentStruck move the shared
 * satisfaction value according to those keys; a strike during a punishable caption scolds instead,
 * parking the caption in interruptedCaption until it can restart. render and HUDrender draw the
 * apple, meter, warnings, captions and eyelids from the same fields.
 */
package mini.asmr.entities;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.core.flow.ChangeMinigameException;
import bogus.core.flow.WinMinigameException;

import fenlanix.deprecated.Sprite;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.function.Supplier;

import loc.jail.Jail;

import mini.asmr.Asmr;
import mini.asmr.AsmrSpawner;
import mini.asmr.Busy;
import mini.asmr.Caption;
import mini.asmr.Confetti;
import mini.asmr.HUDable;
import mini.asmr.Mouth;
import mini.asmr.Wait;
import mini.drum.ModelEntity;
import mini.owg.OwgMinigame;
import mini.tulips.Anim;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.Bone;
import owg.util.opengl.ColorF;
import owg.util.opengl.Material;
import owg.util.opengl.Mtllib;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;
import world.World;

public class Drummer extends Drummable implements HUDable {

    /**
     * The current script step. Only setBusy makes it non-null; a BusyEndedException sets it to
     * null, and step() then restarts interruptedCaption if one is parked.
     */
    private Busy busy;

    /**
     * setBusy tests each new Busy for these strike keys with hasKey: STRIKE_ONCE wins over
     * STRIKE_HOLD, which wins over STRIKE_OFF.
     */
    private static final String STRIKE_OFF = "StrikeOff";

    private static final String STRIKE_HOLD = "StrikeHold";

    private static final String STRIKE_ONCE = "StrikeOnce";

    /**
     * Striking over a caption that carries this key brings no scold, so studentStruck falls
     * through to the satisfaction rules.
     */
    private static final String NOT_PUNISHABLE_WHEN_INTERRUPTED = "NotPunishable";

    /**
     * Expression keys read by getEyeTexSubimage in the order UPSET, ANGRY, HAPPY, HUMBLE;
     * MOUTH_FULL is read by getMouthTex.
     */
    private static final String ANGRY = "Angry";

    private static final String HAPPY = "Happy";

    private static final String HUMBLE = "Humble";

    private static final String UPSET = "Upset";

    private static final String MOUTH_FULL = "MouthFull";

    /**
     * Added by the final farewell clip; HUDrender then closes the eyelid overlay.
     */
    private static final String LEAVING = "Leaving";

    /**
     * Added when the third exercise's rules clip ends. It halves strike rewards, removes the
     * caption discount on stroke rewards, and allows satisfaction decay in step().
     */
    private static final String EXERCISE_3 = "Exercise3";

    /**
     * While present, step() runs the stroke loop and advances strokeProgress, and getDrumState
     * reports STROKE even during a strike.
     */
    private static final String STROKING = "Stroking";

    private static final String LUNCH_EXPOSED = "LunchExposed";

    /**
     * These four keys decide whether studentStroked and studentStruck raise or lower satisfaction.
     */
    private static final String STROKE_SATISFIES = "SatisfiedByStroke";

    private static final String STRIKE_SATISFIES = "SatisfiedByStrike";

    /**
     * Added when the final exercise first runs; it keeps the meter visible and is one of the
     * conditions for decay.
     */
    private static final String DISPLAY_SATISFACTION = "DisplaySatisfaction";

    private static final String STROKE_DISSATISFIES = "DissatisfiedByStroke";

    private static final String STRIKE_DISSATISFIES = "DissatisfiedByStrike";

    /**
     * Incremented by each scold: values 1 to 3 choose Scold1 to Scold3, and the fourth plays the
     * arrest clip. It also sets the warning icon count and scales the caution overlay's opacity.
     */
    private int scoldedTimes = 0;

    /**
     * Offsets passed to Bone.getPositionFor; EATING_APPLE negates the first coordinate for use on
     * the opposite forearm.
     */
    private static final float[] RETRIEVE_APPLE = { -2.51847f, -0.07389f, 3.66665f };

    private static final float[] EATING_APPLE = { -RETRIEVE_APPLE[0], RETRIEVE_APPLE[1], RETRIEVE_APPLE[2] };

    private boolean blinking = false;

    private float lunchbagScale = 0, appleScale = 0;

    /**
     * Kept in 0..1; it rises while interruptedCaption is set and falls otherwise, and drives the
     * caution overlay.
     */
    private float cautionFX = 0;

    private final Tex caution = TextureLib.tex( "caution" );

    private static final Anim TAKING_BITE = new Anim(78, 99, () -> 0.5, 0.8f, null);

    /**
     * OPENING_SPEED also divides the alarm delays in beginSnacking, so changing it shifts those
     * timings along with the animation.
     */
    private static final float OPENING_SPEED = 0.6f;

    private static final Anim OPENING_LUNCHBAG = new Anim(37, 77, () -> (double) OPENING_SPEED, 0.2f, null);

    private static final Anim CLAP = new Anim(100, 109, () -> 0.95, 0.9f, Anim.REPEAT);

    /**
     * While non-null, step() advances it on the armature, the apple is raised by dropping the -0.5
     * offset, and getDrumState returns null.
     */
    private Anim nonDrumAnimation;

    /**
     * Makes sure the looping stroke clip starts only once per stroking period; it is reset only
     * when strokeGain has fallen to 0.
     */
    private boolean strokePlayed = false;

    private float strokeProgress = 0, strokeGain = 0;

    private final Clip stroke = Audio.getClip("stroke").clone();

    private final Clip strike = Audio.getClip("strike").clone();

    /**
     * null means no strike. STRIKE_FRESH becomes STRIKE after getDrumState has reported it once.
     */
    private DrumState strikeState;

    /**
     * Countdown set to 10 by a single strike; reaching 0 clears strikeState. A held strike doesn't
     * set it, but a countdown still running from an earlier single strike will clear it.
     */
    private int holdFor;

    /**
     * null before lunch. 0 to 5 select the model apple0.obj to apple5.obj, and APPLE_EATEN leaves
     * appleModel null.
     */
    private Integer apple = null;

    private static final int APPLE_EATEN = 6;

    private ObjModel appleModel;

    private final ModelEntity lunchbag;

    /**
     * Suppliers run only when polled, so the alarms and side effects inside them are timed from
     * the moment their step begins.
     */
    private final Queue<Supplier<Busy>> busyQueue = new LinkedList<>();

    /**
     * Continuation handed to clips and waits. Polling an empty queue yields null and .get() then
     * throws NullPointerException, so every chain must end in a Busy that doesn't call dequeue.
     */
    private final Supplier<Busy> dequeue = () -> busyQueue.poll().get();

    private final LinkedHashSet<Object> stateKeys = new LinkedHashSet<>();

    /**
     * Returned to after every bite clip. While an apple model exists, it waits until satisfaction
     * passes needed, takes a bite and ends itself. Once the apple is gone, it waits for 100 and
     * then queues lesson 2 and everything after it.
     */
    private final Busy biter = new Busy() {

        private static final float WAIT_BITE = 7.5f;

        // Bite threshold; it starts at 57.5 and grows by 7.5 per bite, giving 57.5, then 65, then
        // 72.5.
        float needed = 50f + WAIT_BITE;

        @Override
        public void step() throws BusyChangedException, BusyEndedException {
            // appleModel becomes null only when incrementApple reaches APPLE_EATEN, so this branch
            // means the apple is finished.
            if( appleModel == null ) {
                if( satisfaction.value() >= 100 ) {
                    satisfaction.clear();
                    busyQueue.add( () -> {
                        // A held strike 220 steps after Lesson2_1 starts.
                        alarm( 220, () -> strike( true ) );
                        return Asmr.getClip( "Lesson2_1" ).play( dequeue );
                    } );
                    pause( 10 );
                    busyQueue.add( () -> {
                        new Exercise( 1, "Striking the Drum" );
                        // Held strikes 15, 44 and 177 steps after Lesson2_2 starts.
                        alarm( 15, () -> strike( true ) );
                        alarm( 15 + 29, () -> strike( true ) );
                        alarm( 15 + 29 + 133, () -> strike( true ) );
                        return Asmr.getClip( "Lesson2_2" ).play( dequeue );
                    } );
                    pause( 40 );
                    clip( "Lesson2_3" );
                    clip( "Lesson2_4" );
                    busyQueue.add( () -> new Busy() {

                        private boolean complimented = false;

                        @Override
                        public void step() throws BusyChangedException, BusyEndedException {
                            if( !complimented ) {
                                if( satisfaction.value() > 50 ) {
                                    complimented = true;
                                    // The continuation returns this same Busy, and complimented is
                                    // already true, so the compliment plays once and the Busy then
                                    // waits for 100.
                                    throw new BusyChangedException( Asmr.getClip( "Lesson2_compliment" ).play( () -> this ) );
                                }
                            } else if( satisfaction.value() >= 100 ) {
                                satisfaction.clear();
                                // Blocks dissatisfaction penalties and decay for 30 steps while
                                // lesson 3 is introduced.
                                immuneToDissatisfaction = 30;
                                clip( "Lesson3_intro" );
                                busyQueue.add( () -> {
                                    new Exercise( 2, "Composing the Drum" );
                                    return Asmr.getClip( "Lesson3_rules" ).play( () -> {
                                        // EXERCISE_3 takes effect only after the rules finish, and
                                        // the next queued step is then pulled directly.
                                        stateKeys.add( EXERCISE_3 );
                                        return busyQueue.poll().get();
                                    } );
                                } );
                                pause( 30 );
                                // The final exercise issues stroke or strike command clips. Each
                                // clip returns to this Busy, and a new command follows when
                                // satisfaction reaches target or life runs out.
                                busyQueue.add( () -> new Busy() {

                                    // Each command expects at most this gain: target is set to the
                                    // current value plus 8.
                                    private static final float MAX_PER_COMMAND = 8;

                                    private float target = 0;

                                    private boolean stroke = true, // at its next iteration, what action should it do--stroke or strike?
                                    prev, prevPairSame; // was the previous command a strike or stroke? (implied by the stroke variable)
                                                        // was the previous pair of commands the same (both a strike, or both a stroke?)

                                    // Drums alternate between stroking then striking, then maybe repeat twice in the same fashion--
                                    // but only on occasion after alternating sufficiently.
                                    private int dontToggle = 4; // The drums may not repeat two of the same commands *at all* unless this reaches 0

                                    // Counts down only while this Busy is current, not while a
                                    // command clip plays.
                                    private int life = 0;

                                    @Override
                                    public void step() throws BusyChangedException, BusyEndedException {
                                        if( life > 0 ) {
                                            life--;
                                        }
                                        // On first entry, starts the music, turns on the meter and
                                        // issues the first command; command() always throws, so
                                        // nothing after it runs.
                                        if( !stateKeys.contains( DISPLAY_SATISFACTION ) ) {
                                            Audio.playMusic( 0, 0, 1.0d, "sweet asmr.ogg" );
                                            stateKeys.add( DISPLAY_SATISFACTION );
                                            command();
                                        } else if( satisfaction.value() >= 100 ) {
                                            immuneToDissatisfaction = 60;
                                            satisfaction.clear();
                                            nonDrumAnimation = CLAP;
                                            Audio.getClip( "confetti" ).play();
                                            Audio.playMusic( 0, 60, 1.0d, "desk fan.ogg" );

                                            new Confetti( -4, 6, 0.0025f );
                                            clip( "Clap" );
                                            busyQueue.add( () -> {
                                                nonDrumAnimation = null;
                                                return new Wait( 20, dequeue );
                                            } );
                                            clip( "Bye1" );
                                            pause( 20 );
                                            // The continuation returns no Busy; the win comes from
                                            // the alarm 30 steps after LEAVING is added.
                                            busyQueue.add( () -> Asmr.getClip( "Bye2" ).play( () -> {
                                                AsmrSpawner.tingles.award();
                                                stateKeys.add( LEAVING );
                                                alarm( 30, () -> {
                                                    throw new WinMinigameException();
                                                } );
                                                return null;
                                            } ) );
                                            // Starts the queued celebration immediately instead of
                                            // waiting for a clip to pull it.
                                            throw new BusyChangedException( busyQueue.poll().get() );
                                        } else {
                                            if( life <= 0 || satisfaction.value() >= target ) {
                                                command();
                                            }
                                        }

                                    }

                                    // For the first four calls prev simply follows the alternating
                                    // stroke flag: Stroke, Strike, Stroke, Strike. After that the
                                    // choice is random, but once two choices in a row match,
                                    // prevPairSame forces the opposite, so no command repeats
                                    // three times. Example: a fifth call of Strike after Strike
                                    // sets prevPairSame, and the sixth call is then Stroke.
                                    private void command() throws BusyChangedException {
                                        target = satisfaction.value() + MAX_PER_COMMAND;

                                        final boolean p = prev;
                                        prev = prevPairSame ? !prev : dontToggle > 0 ? stroke : Math.random() > 0.5;
                                        prevPairSame = p == prev;

                                        final String s = prev ? "Stroke" : "Strike";
                                        stroke = !stroke;
                                        dontToggle--;

                                        immuneToDissatisfaction = 15;
                                        // The wait shrinks as satisfaction grows; at satisfaction
                                        // 40 with a random part of 10, life is 150 + 10 - 26 =
                                        // 134.
                                        life = 150 + (int) Calc.random( 25 ) - (int) (65 * (satisfaction.value() / 100f) );
                                        // The clip name is the prefix plus 1 plus the truncated
                                        // Calc.random(3).
                                        throw new BusyChangedException( Asmr.getClip( s + (1 + (int) Calc.random( 3 ) ) ).play( () -> this ) );
                                    }

                                    @Override
                                    public boolean hasKey( String key ) {
                                        // This Busy carries no keys, so setBusy leaves strikeState
                                        // alone and the eyes fall back to their default frame.
                                        return false;
                                    }
                                } );
                                throw new BusyChangedException( busyQueue.poll().get() );
                            }
                        }

                        @Override
                        public boolean hasKey( String key ) {
                            return false;
                        }
                    } );
                    // Starts the lesson-2 chain right away.
                    throw new BusyChangedException( busyQueue.poll().get() );
                }
            } else {
                if( satisfaction.value() > needed ) {
                    // needed rises before takeBite so the next bite needs another 7.5 of
                    // satisfaction; ending clears busy until takeBite's alarm installs the bite
                    // clip.
                    needed += WAIT_BITE;
                    takeBite( true );
                    throw new BusyEndedException();
                }
            }
        }

        @Override
        public boolean hasKey( String key ) {
            return false;
        }

    };

    /**
     * Toggled after each bite to alternate between the Bite1 and Bite2 clips; finishing the apple
     * always uses Bite2.
     */
    private boolean quickBite = false;

    private void pause( int wait ) {
        busyQueue.add( () -> new Wait( wait, dequeue ) );
    }

    private void clip( String clip ) {
        busyQueue.add( () -> Asmr.getClip( clip ).play( dequeue ) );
    }

    /**
     * Re-installing the Busy that is already current does nothing, so clips that return this don't
     * re-trigger strikes. busy is assigned before the keys are read.
     */
    private void setBusy( Busy b ) {
        assert b != null;
        if( b != busy ) {
            busy = b;
            if( b instanceof Caption ) {
                ( (Caption) b ).applyStateKeysToSet( stateKeys );
            }
            if( b.hasKey( STRIKE_ONCE ) ) {
                strike( false );
            } else if( b.hasKey( STRIKE_HOLD ) ) {
                strike( true );
            } else if( b.hasKey( STRIKE_OFF ) ) {
                strikeState = null;
            }
        }
    }

    /**
     * With o = 80, the lunchbag opens at 146 steps, the apple appears at 183, the first bite comes
     * at 250, and the rude clips start at 320. The paper bag clip has no continuation, so the
     * alarm at 320 is what hands control to biter.
     */
    private Busy beginSnacking() {
        final int o = 80;
        final int nonOpenPrep = 8;
        alarm( (int) ( (nonOpenPrep + o) / OPENING_SPEED ), () -> nonDrumAnimation = OPENING_LUNCHBAG.reset() );
        alarm( (int) ( (30 + o) / OPENING_SPEED ), () -> incrementApple() );
        final int s = (int) ( (70 + o) / OPENING_SPEED );
        alarm( s, () -> takeBite( false ) );
        alarm( s + 70, () -> setBusy( Asmr.getClip( "Lesson1_rude" ).play( () -> Asmr.getClip( "Lesson1_rude2" ).play( () -> biter ) ) ) );
        return Asmr.getClip( "Paper bag" ).play();
    }

    private void incrementApple() {

        // The first call creates apple 0; later calls step through the models until APPLE_EATEN
        // clears appleModel.
        if( apple == null ) {
            apple = 0;
        } else {
            assert apple < APPLE_EATEN;
            apple = apple + 1;
        }

        if( apple < APPLE_EATEN ) {
            appleModel = ObjModel.get( BogusCore.egl, Global.contentRelative( "apple" + apple + ".obj" ), null, null );
        } else {
            appleModel = null;
        }

    }

    /**
     * The model advances 24 steps after the animation starts and the clip 10 steps after. When
     * satisfaction is at least 100 and apple is above 2, apple jumps to 5, so that alarm makes it
     * 6 and removes the model; from 3 the apple is finished in one bite.
     */
    private void takeBite(boolean useBiter) {
        nonDrumAnimation = TAKING_BITE.reset();
        alarm( 24, () -> incrementApple() );
        final boolean finishApple = satisfaction.value() >= 100 && apple != null && apple > 2;
        final int bite = quickBite && !finishApple ? 1 : 2;
        if( finishApple ) {
            apple = APPLE_EATEN - 1;
        }
        if(useBiter) {
            alarm( 10, () -> setBusy( Asmr.getClip( "Bite" + bite ).play( () -> biter ) ) );
        }
        else {
            alarm( 10, () -> setBusy( Asmr.getClip( "Bite" + bite ).play() ) );
        }
        quickBite = !quickBite;
    }
    /**
     * Queues the greeting and lesson 1 script, then installs its first step, a 60-step pause.
     */
    public Drummer(V2D pos, InstanceList iList) {
        super( pos, (byte) 33, (byte) 4, "drummer.obj", "drummer.bvh", "drummer drum.obj" );
        stroke.setLooping( true );

        strike.setPosition( null, 0.5d );
        strikeState = null;
        holdFor = 0;

        armature.computeFrame( 0, 1, false );
        // Blinks for 5 steps after each delay of 30 plus truncated Calc.random(120).
        repeatAlarm( () -> 30 + (int) Calc.random( 120 ), () -> {
            blinking = true;
            alarm( 5, () -> blinking = false );
        } );

        ( lunchbag = new ModelEntity( "drummer lunchbag.obj", iList, pos.asV3D() ) ).setCullBackface( false );
        // Stays invisible at zero scale until LUNCH_EXPOSED makes step() grow it.
        lunchbag.setScale( V3F.ZERO );

        Asmr.instance( Asmr.class ).shadowed.add( lunchbag );

        pause( 60 );
        clip( "Greeting1" );
        pause( 10 );
        clip( "Greeting2" );
        pause( 40 );
        clip( "Greeting3" );
        pause( 10 );
        clip( "Greeting4" );
        pause( 40 );
        clip( "Greeting5" );
        pause( 40 );
        clip( "Greeting6" );
        pause( 10 );
        clip( "Greeting7" );
        pause( 30 );
        clip( "Lesson1_1" );
        pause( 20 );
        busyQueue.add( () -> {
            // A single strike 72 steps after Lesson1_2 starts.
            alarm( 72, () -> strike( false ) );
            return Asmr.getClip( "Lesson1_2" ).play( dequeue );
        } );
        clip( "Lesson1_3" );
        clip( "Lesson1_4" );
        pause( 20 );
        clip( "Lesson1_5" );
        pause( 20 );
        clip( "Lesson1_6" );
        pause( 25 );
        busyQueue.add( () -> {
            new Exercise( 0, "Stroking the Drum" );
            return Asmr.getClip( "Lesson1_7" ).play( dequeue );
        } );

        pause( 25 );
        clip( "Lesson1_8" );
        clip( "Lesson1_9" );
        pause( 40 );
        clip( "Lesson1_10" );
        pause( 25 );
        busyQueue.add( () -> {
            // Lesson1_11 plays only if satisfaction is below 25 when this step is reached;
            // otherwise a one-step Wait keeps the chain going.
            if( satisfaction.value() < 25 ) {
                return Asmr.getClip( "Lesson1_11" ).play( dequeue );
            } else {
                return new Wait( 1, dequeue );
            }
        } );
        // Never calls dequeue, so the queue stays empty after snacking begins until biter refills
        // it.
        busyQueue.add( () -> new Busy() {

            @Override
            public void step() throws BusyChangedException, BusyEndedException {
                if( satisfaction.value() > 50 ) {
                    throw new BusyChangedException( beginSnacking() );
                }
            }

            @Override
            public boolean hasKey( String key ) {
                return false;
            }
        } );

        setBusy( busyQueue.poll().get() );

    }

    /**
     * Always restarts the strike sound and marks the strike fresh; only a non-held strike is
     * limited to 10 steps.
     */
    private void strike( boolean hold ) {
        strikeState = DrumState.STRIKE_FRESH;
        strike.play();
        if( !hold ) {
            holdFor = 10;
        }
    }

    private static boolean isCaption( Busy b ) {
        if( b != null && b instanceof Caption ) {
            return true;
        }
        return false;
    }

    private Tex getMouthTex() {
        if( busy == null ) {
            return mouth;
        } else if( busy.hasKey( MOUTH_FULL ) ) {
            return mouthFull;
        } else {
            return mouth;
        }
    }

    /**
     * Falls back to the AGAPE mouth when no caption is current or the caption gives no mouth
     * frame.
     */
    private int getMouthTexSubimage() {
        if( isCaption( busy ) ) {
            final Integer i = ( (Caption) busy ).getMouth().getMouth( Asmr.instance( Asmr.class ) );
            if( i != null ) {
                return i;
            }
        }
        return Mouth.AGAPE.getMouth( Asmr.instance( Asmr.class ) );
    }

    /**
     * While blinking, frame 1 replaces the default; HAPPY and HUMBLE don't use it.
     */
    private int canBlink( int def ) {
        if( blinking ) {
            return 1;
        }
        return def;
    }

    private int getEyeTexSubimage() {
        if( busy != null ) {
            if( busy.hasKey( UPSET ) ) {
                return canBlink( 4 );
            } else if( busy.hasKey( ANGRY ) ) {
                return canBlink( 3 );
            } else if( busy.hasKey( HAPPY ) ) {
                return 2;
            } else if( busy.hasKey( HUMBLE ) ) {
                return 1;
            }
        }
        return canBlink( 0 );
    }

    /**
     * Strike timing and the stroke audio are handled first, then the script, the animation and
     * materials, super.step(), the apple and lunchbag, and finally satisfaction decay.
     */
    @Override
    public void step() {

        if( holdFor > 0 ) {
            holdFor--;
            if( holdFor == 0 ) {
                strikeState = null;
            }
        }

        // Uses the gain left from the previous step.
        stroke.setPosition( null, 0.075d * strokeGain * 0.4f );

        if( stateKeys.contains( STROKING ) ) {
            // About 0.0125 per step, plus a small sine wobble whose period is 60 in sixtystage.
            strokeProgress += ( 0.0125f + Calc.fastSin( Asmr.instance().sixtystage * (float) Math.PI / 30 ) * 0.002d );
            if( !strokePlayed ) {
                stroke.play();
                strokePlayed = true;
            }
            // The gain ramps by 0.1 per step, reaching 1 after ten steps.
            strokeGain = (float) Math.min( 1, strokeGain + 0.1f );
        } else {
            strokeProgress = (float) Calc.approachDiv( Calc.cyclic( strokeProgress, 1 ), 0, 16 );
            if( strokeGain > 0 ) {
                // Falls by 0.1 per step; at exactly 0 the loop stops and may start again.
                if( ( strokeGain = (float) Math.max( 0, strokeGain - 0.1f ) ) == 0 ) {
                    stroke.stop();
                    strokePlayed = false;
                }
            }
        }

        if( busy != null ) {
            try {
                busy.step();
            } catch( Busy.BusyChangedException e ) {
                setBusy( e.next );
            } catch( Busy.BusyEndedException e ) {
                busy = null;
            }
        } else if( interruptedCaption != null ) {
            // The scold clip has ended: the camera is restored and the caption restarts. Clearing
            // interruptedCaption also re-enables alarms.
            Asmr.instance( Asmr.class ).setCamera( Asmr.POS_NORMAL, Asmr.LOOKAT_NORMAL );
            setBusy( interruptedCaption.restartClip() );
            interruptedCaption = null;
        }

        final boolean c = interruptedCaption != null;
        // Moves by 0.02 per step before Calc.approachDiv and is clamped to 0..1.
        cautionFX = (float) Math.max( 0, Math.min( 1, Calc.approachDiv( cautionFX + ( c ? +0.02f : -0.02f ), c ? 1 : 0, 8 ) ) );

        // apple height offset, lowered unless a non-drum animation is playing
        double appleZ = -0.5;

        if( nonDrumAnimation != null ) {

            // update the animation
            nonDrumAnimation = nonDrumAnimation.step( model, armature );

            appleZ = 0;
        }

        // This local mouth is the material; getMouthTex still reads the mouth texture field.
        final Material mouth = Mtllib.getMaterial( model.getMaterial(), "Mouth" );
        mouth.diffuseTex = getMouthTex();
        mouth.diffuseTexSubImage = getMouthTexSubimage();

        final Material eye = Mtllib.getMaterial( model.getMaterial(), "Eye" );
        eye.diffuseTexSubImage = getEyeTexSubimage();

        super.step();

        // The lunchbag scale grows until it is capped at 1 and then stops updating; the negative X
        // keeps the model mirrored.
        if( stateKeys.contains( LUNCH_EXPOSED ) ) {
            if( lunchbagScale < 1 ) {
                lunchbagScale = Math.min( 1, (float) Calc.approachDiv( lunchbagScale, 1, 50 ) + 0.0025f );
                lunchbag.setScale( new V3F( -lunchbagScale, 1, lunchbagScale ) );
            }
            if( apple != null ) {
                appleScale = (float) Calc.approachDiv( appleScale, 1, 12 );
                // The apple follows the right forearm while the lunchbag opens and the left
                // forearm otherwise.
                applePos.set( nonDrumAnimation == OPENING_LUNCHBAG ? armature.getBone( "Forearm.R.001" ).getPositionFor( RETRIEVE_APPLE )
                        : armature.getBone( "Forearm.L.001" ).getPositionFor( EATING_APPLE ) );
                applePos.add( 0d, 0d, appleZ );
            }
        }

        // Only one counter moves per step: immunity first, then the grace period after a success,
        // then decay of 0.1 per step during the final exercise.
        if( immuneToDissatisfaction > 0 ) {
            immuneToDissatisfaction--;
        } else if( sinceSuccess > 0 ) {
            sinceSuccess--;
        } else if( stateKeys.contains( EXERCISE_3 ) && stateKeys.contains( DISPLAY_SATISFACTION ) && satisfaction.value() < 100 ) {
            satisfaction.adjust( -0.1f );
        }

    }

    private final V3D applePos = new V3D();

    private final Tex mouth = TextureLib.tex( "drummer mouth" ), mouthFull = TextureLib.tex( "drummer mouth full" );

    Satisfaction satisfaction = new Satisfaction();

    /**
     * Grace period after a rewarded stroke or strike before decay resumes.
     */
    private final int SINCE_SUCCESS_MAX = 15;

    private int immuneToDissatisfaction, sinceSuccess;

    /**
     * Set while a scold plays; it disables alarms and drives the caution overlay.
     */
    private Caption interruptedCaption;

    /**
     * Set to 1 on a successful adjust and eased toward 0 in HUDrender to lift the meter icon.
     */
    private float reactionFX;

    void studentStroked() {
        if( stateKeys.contains( STROKE_SATISFIES ) ) {
            // A stroke during a caption before exercise 3 earns 0.065; otherwise it earns 0.08.
            adjust( ( busy instanceof Caption && ( !stateKeys.contains( EXERCISE_3 ) ) ? 0.065f : 0.08f ) );
            sinceSuccess = SINCE_SUCCESS_MAX;
        } else if( stateKeys.contains( STROKE_DISSATISFIES ) && immuneToDissatisfaction <= 0 ) {
            adjust( -1 );
        }
    }

    private void adjust( float f ) {
        // No change at all once the value is 100 or more, penalties included.
        if( satisfaction.value() < 100 && satisfaction.adjust( f ) ) {
            reactionFX = 1;
        }
    }

    void studentStruck() {
        // Scolds only when the current step is a caption without NOT_PUNISHABLE_WHEN_INTERRUPTED
        // and immunity has expired.
        if( isCaption( busy ) && immuneToDissatisfaction <= 0 && !( (Caption) busy ).hasKey( NOT_PUNISHABLE_WHEN_INTERRUPTED ) ) {
            Audio.play( "scold", null, 1.0d, null, 1.0d );
            Asmr.instance( Asmr.class ).setCamera( Asmr.POS_CLOSEUP, Asmr.LOOKAT_CLOSEUP );
            scoldedTimes++;
            interruptedCaption = (Caption) busy;
            resetAlarms();

            // Scolds 1 to 3 play their own clip; the fourth ends in jail through the clip's
            // continuation.
            if( scoldedTimes < 4 ) {
                setBusy( Asmr.getClip( "Scold" + scoldedTimes ).play() );
            } else {
                setBusy( Asmr.getClip( "Scold_arrest" ).play( () -> {
                    Jail.sentence( 30 );
                    throw new ChangeMinigameException( World.JAIL );
                } ) );
            }
        } else {
            if( stateKeys.contains( STRIKE_SATISFIES ) ) {
                // A strike earns 3 before exercise 3 and 1.5 during it; a dissatisfying strike
                // costs 5.
                adjust( ( stateKeys.contains( EXERCISE_3 ) ? 1.5f : 3.0f ) );
                sinceSuccess = SINCE_SUCCESS_MAX;
            } else if( stateKeys.contains( STRIKE_DISSATISFIES ) && immuneToDissatisfaction <= 0 ) {
                adjust( -5 );
            }
        }
    }

    private float satisfactionScale;

    /**
     * The in or out sound plays only when visibility changes, and not while paused.
     */
    private boolean previousDisplayed;

    /**
     * Used with sixtystage, it gives a sine period of 60.
     */
    private static final float INTERP = (float) Math.PI / 30;

    private final Sprite satisfactionLabel = new Sprite( "satisfaction", Compass.SOUTHWEST );

    private final Sprite warning = new Sprite( "warning" );

    private void transformMatrix( MatrixStack mv ) {
        mv.translated( pos.x(), pos.y(), 0 );
        mv.rotatef( (float) Math.PI, 0, 0, 1 );
    }

    /**
     * Has the side effect of playing the in or out sound; it is called only from HUDrender when
     * not paused.
     */
    private boolean satisfactionDisplays() {
        final boolean b = (stateKeys.contains( DISPLAY_SATISFACTION )) || satisfaction.value() != 0;
        if( !Asmr.instance().isPaused() ) {
            if( b != previousDisplayed ) {
                (Audio.getClip( "satisfaction " + (b ? "in" : "out") ) ).play();
            }
            previousDisplayed = b;
        }
        return b;
    }

    @Override
    public void render() {
        final MatrixStack mv = BogusCore.egl.modelviewMatrix();
        mv.push();
        transformMatrix( mv );
        super.render();

        // The apple is drawn in the drummer's transformed space, scaled to 0.4 times appleScale.
        if( appleModel != null ) {
            mv.push();
            mv.translated( applePos.x(), applePos.y(), applePos.z() );
            final float s = 0.4f * appleScale;
            mv.scalef( s, s, s );
            appleModel.render();
            mv.pop();
        }
        mv.pop();
    }

    @Override
    protected float getStrokeProgress2() {
        return strokeProgress;
    }

    @Override
    protected DrumState getDrumState() {
        // Reading a fresh strike downgrades it to STRIKE, so callers see STRIKE_FRESH once per
        // strike.
        if( nonDrumAnimation == null ) {
            if( strikeState == null || stateKeys.contains( STROKING ) ) {
                return DrumState.STROKE;
            } else {
                final DrumState s = strikeState;
                if( strikeState == DrumState.STRIKE_FRESH ) {
                    strikeState = DrumState.STRIKE;
                }
                return s;
            }
        } else {
            return null;
        }
    }

    /**
     * Replaces only the Y rotation of the frame and keeps X and Z.
     */
    private static void setRotY( Bone b, int frame, float y ) {
        b.setRotationData( frame, b.getXRot( frame ), y, b.getZRot( frame ) );
    }

    @Override
    protected void usingArmatureFrame( int f ) {
        // Spine and head sway is halved while stroking or striking; the leaves always sway fully.
        final float m = (!stateKeys.contains( STROKING ) && strikeState == null ) ? 1 : 0.5f;
        setRotY( armature.getBone( "Spine" ), f, Calc.fastSin( OwgMinigame.instance().sixtystage * INTERP ) * 0.75f * m );
        setRotY( armature.getBone( "Head" ), f, Calc.fastSin( ( OwgMinigame.instance().sixtystage + 8 ) * INTERP ) * 1 * m );
        setRotY( armature.getBone( "Leaf1" ), f, Calc.fastSin( ( OwgMinigame.instance().sixtystage + 12 ) * INTERP ) * 2 );
        setRotY( armature.getBone( "Leaf2" ), f, Calc.fastSin( ( OwgMinigame.instance().sixtystage + 15 ) * INTERP ) * 1 );
    }

    /**
     * 1 shows the last eyelid frame; it is eased toward 0 and back to 1 once LEAVING is set.
     */
    private float eyelidProg = 1;

    private final Sprite eyelid = new Sprite( "eyelid", Compass.SOUTHEAST );

    @Override
    public void HUDrender() {
        final Asmr a = Asmr.instance( Asmr.class );

        final MatrixStack mv = BogusCore.egl.modelviewMatrix();

        float ang = 0;
        if( cautionFX > 0 ) {
            final float z = 0.05f;
            // (currentStep % 30) / 15 is 0 or 1, so the angle flips between -0.05 and 0.05 every
            // 15 steps.
            ang = -z + (int) ( (( a.currentStep % 30 ) / 15) ) * (z * 2);

            // Opacity is cautionFX × 0.4 × scoldedTimes × 0.45; two scolds at full caution give
            // 0.36.
            BogusCore.egl.setColor( new ColorF( ColorF.WHITE, cautionFX * 0.4f * scoldedTimes * 0.45f ) );
            BogusCore.egl.enableTexture2D( caution, 0 );
            mv.push();
            mv.translatef( 432, 243, 0 );
            // Scaled from 2 down to 1 as cautionFX rises, centred on the 864 by 486 screen.
            final float s = 2 - cautionFX;
            mv.scalef( 864 * s, 486 * s, 1 );
            mv.translatef( -0.5f, -0.5f, 0 );
            BogusCore.egl.nwSquare.render();
            mv.pop();
            BogusCore.egl.disableTexture();

            BogusCore.egl.setColor( ColorF.WHITE );
        } else {

            // render satisfaction
            if( !a.isPaused() ) {
                satisfactionScale = (float) Calc.approachDiv( satisfactionScale, satisfactionDisplays() ? 1 : 0, 8 );

                reactionFX = (float) Calc.approachDiv( reactionFX, 0, 6 );
            }
            mv.push();
            mv.translatef( 530, 128, 0 );
            mv.scalef( satisfactionScale, satisfactionScale, 1 );
            {
                mv.push();
                mv.translatef( 190, -42 + Calc.fastSin( a.currentStep % 120 * (float) Math.PI / 60 ) - 16 * reactionFX, 0 );
                mv.rotatef( Calc.fastSin( Math.max( 0, ( a.currentStep % 240 ) - 180 ) * (float) Math.PI / 30 ) * 0.1f, 0, 0, 1 );
                // Shows the sad icon when satisfaction.getPreviousLoss() reports a loss, and the
                // happy icon otherwise.
                a.getScaledTex( satisfaction.getPreviousLoss() ? "sad" : "happy" ).render( mv, 128 + reactionFX * 2 );
                mv.pop();
            }
            satisfactionLabel.render( 0, 0, -2, 0.5f, 0.5f, 0 );
            mv.rotatef( (float) Math.PI / 2, 0, 0, 1 );
            mv.scalef( 16, 200, 1 );
            // Uses the same condition as satisfactionDisplays without calling it, so no extra
            // sound plays.
            if( stateKeys.contains( DISPLAY_SATISFACTION ) || satisfaction.value() != 0 ) {
                satisfaction.render( a, mv );
            } else {
                satisfaction.render( 100, 0, 0, 0, a, mv );
            }
            mv.pop(); // satisfaction
        }

        // render warnings
        for( int i = 0; i < scoldedTimes; i++ ) {
            // One icon per scold, 48 apart, wobbling by the caution angle, which is 0 when no
            // caution shows.
            warning.render( 0, 32 + 48 * i, 32, 0.125f, 0.125f, ang );
        }

        // render captions
        if( isCaption( busy ) ) {
            ( (Caption) busy ).render();
        }

        if( !a.isPaused() ) {
            eyelidProg = (float) Calc.approachDiv( eyelidProg, stateKeys.contains( LEAVING ) ? 1 : 0, 32 );
        }

        // The frame index is capped below the texture length, so a closed eyelid uses the last
        // frame.
        final float mprog = Math.min( 0.99f, eyelidProg ) * eyelid.texture.length;
        mv.push();
        mv.translatef( 432, 243, 0 );
        mv.scalef( 3.375f, 1.8984375f, 1 );
        // The fifth power of the open amount widens the eyelids sharply as they open.
        final float f = (float) Math.pow( 1 - eyelidProg, 5 );
        mv.scalef( 1 + f / 1.7f, 1 + f, 1 );
        // draw the eyelid frame four times, mirrored into each quadrant
        for( int i = (int) mprog, j = 0; j < 4; j++ ) {
            // Runs once; each pass flips X and then Y, so the four copies cover all quadrants.
            for( int i2 = i; i2 < i + 1; i2++ ) {
                eyelid.render( Math.min( i2, eyelid.texture.length - 1 ), 0, 0 );
            }
            if( j % 2 == 0 ) {
                mv.scalef( -1, 1, 1 );
            } else {
                mv.scalef( 1, -1, 1 );
            }
        }
        mv.pop();

        // reset color
        BogusCore.egl.setColor( ColorF.WHITE );
    }

    @Override
    protected boolean alarmsEnabled() {
        // Alarms are off while a scold is in progress.
        if( interruptedCaption == null ) {
            return true;
        } else {
            return false;
        }
    }

}
