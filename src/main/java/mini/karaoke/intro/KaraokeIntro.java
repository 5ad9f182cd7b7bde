/*
 * Runs a scripted cutscene as a FIFO queue of Runnable steps, where each step starts a move, a
 * line of dialogue, an item change, a sound or the closing fade. Only a few calls advance the
 * queue: a Talker that reaches a target with dequeueWhenReached set, a Talker whose finished line
 * the player dismisses with dequeueWhenSpoken set, and a few alarm callbacks. Two other entities
 * support the scene. A background entity redraws a wobbling textured grid every frame. A
 * message-box entity draws whichever Talker is in currentTalker with a yellow stencil outline. The
 * thrown flag is shared between one scripted step and Borgus's step override.
 */
package mini.karaoke.intro;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;
import fenlanix.tmgc.Tamagotchi;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.Queue;

import mini.owg.MinEntity;
import mini.owg.OwgMinigame;

import owg.util.Calc;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class KaraokeIntro extends OwgMinigame {

    @Override
    public void completed() {
    }

    Camera2D cam;

    /**
     * Steps run strictly in insertion order. A step that does not itself start something which
     * later calls dequeueAndRun stalls the scene.
     */
    Queue<Runnable> scene = new LinkedList<Runnable>();

    private void q(Runnable r) {
        scene.add(r);
    }

    private void dequeueAndRun() {
        // LinkedList.remove throws NoSuchElementException on an empty queue, so nothing may
        // dequeue after the last step (leave) has run.
        scene.remove().run();
    }

    @Override
    protected void init2() {
        cam = new Camera2D(list, new V2D(), new V2D(width(), height()),
                BogusCore.panel, true);
        // The first queued dialogue step calls setTalking, which measures and wraps text with this
        // font.
        font.forceInitialization(BogusCore.egl);

        // background entity
        new MinEntity(list, null) {

            private final Tex bg = TextureLib.tex("backgroundIntro");
            // The grid is 8 by 8 cells, so 9 by 9 vertices. h and v are the texture step per cell
            // (1/8), and screenH and screenV are the on-screen cell size (108 by 60.75 pixels).
            private final int xDiv = 8;
            private final int yDiv = 8;
            private final float h = 1.0f / xDiv;
            private final float v = 1.0f / yDiv;
            private final float screenH = 864.0f / xDiv;
            private final float screenV = 486.0f / yDiv;

            // Only interior x values move, by up to 8 pixels. The first and last columns (0 and
            // 864) fall outside 1..862, so the mesh edges stay pinned to the screen. The argument
            // grows by pi/30 per unit of sixtystage, so the wave repeats every 60 units.
            private float x(float x) {
                if (x >= 1 && x <= 862)
                    x +=
                            8.0f
                                    * Calc.fastSin((30 * Calc.fastCos(x) + sixtystage)
                                            * (float) Math.PI / 30.0f);
                return x;
            }

            // Same as x(), but 0 and 486 fall outside 1..484, so the top and bottom rows stay
            // fixed.
            private float y(float y) {
                if (y >= 1 && y <= 484)
                    y +=
                            8.0f
                                    * Calc.fastCos((30 * Calc.fastSin(y) + sixtystage)
                                            * (float) Math.PI / 30.0f);
                return y;
            }

            HPRF model;
            {
                model =
                        BogusCore.egl.genModel("background", true, false, 5, 2, false, 0, 2, 0);
                // These local counts shadow the fields and hold vertices per row and column (9),
                // not cells.
                int xDiv = this.xDiv + 1;
                int yDiv = this.yDiv + 1;
                int i;
                boolean even;
                byte dir;
                int start;
                int end;
                for (int j = 0; j < yDiv; j++) {
                    // Positions start at zero and are overwritten every frame in render. Texture
                    // coordinates run 0..1 in steps of 1/8.
                    for (i = 0; i < xDiv; i++) {
                        model
                                .addVertex(new VertexF(
                                        new float[] { 0.0f, 0.0f },
                                        null,
                                        null,
                                        new float[] { i * h, j * v },
                                        null));
                    }
                    // Each vertex of row j is paired with the one below it, walking right on even
                    // rows and left on odd rows, so the rows chain into one index sequence.
                    if (j < yDiv - 1) {
                        even = j % 2 == 0;
                        dir = (byte) (even ? 1 : -1);
                        start = even ? 0 : xDiv - 1;
                        end = even ? xDiv : -1;
                        for (i = start; i != end; i += dir) {
                            model.addIndex(j * xDiv + i);
                            model.addIndex((j + 1) * xDiv + i);
                        }
                        // After the loop i equals end, so i - dir is the last column walked. For j
                        // = 0 this adds 17 again. Row 1 then starts with 17 and 26, so the repeats
                        // form zero-area triangles that join the rows.
                        model.addIndex((j + 1) * xDiv + i - dir);
                    }
                }
                model.end(BogusCore.egl);
            }

            @Override
            public void destroy() {
                // The model is built in the initializer, so it is released before the entity
                // itself goes away.
                model.dispose(BogusCore.egl);
                super.destroy();
            }

            @Override
            public void render() {
                // Vertices are visited in the same row-major order they were added in. Only the
                // first two floats of each vertex are written, and k advances by the stride. For
                // example, vertex i=2, j=1 gets x(216) and y(60.75).
                float[] mainData = model.getVData();
                int k = 0;
                for (int j = 0; j < yDiv + 1; j++) {

                    for (int i = 0; i < xDiv + 1; i++) {

                        mainData[k] = x(screenH * i);
                        mainData[k + 1] = y(screenV * j);

                        k += model.getVStride();
                    }
                }
                // The edited vertex data only reaches the GPU after this request.
                model.requestVUpdate();

                BogusCore.egl.enableTexture2D(bg, 0);
                model.render();
                BogusCore.egl.disableTexture(0);
            }
        };

        // message box entity
        MinEntity m = new MinEntity(list, new V2D(112.0, 320.0)) {

            Sprite message = new Sprite("messageBox", Compass.NORTHWEST);
            // Both vectors are doubled, giving 64,112 and 144,64. textSubHead is therefore 80,-48:
            // the text position relative to the headshot, because the headshot translation is
            // already applied when it is used.
            private final V2D headshot = new V2D(32.0, 56.0).multiply(2.0);
            private final V2D text = new V2D(72.0, 32.0).multiply(2.0);
            private final V2D textSubHead = text.clone().sub(headshot);

            private static final float headshotScale = 1.5f;

            @Override
            public void render() {
                // Nothing is drawn, box included, between one line being dismissed and the next
                // setTalking.
                if (currentTalker == null)
                    return;
                MatrixStack mv = BogusCore.egl.modelviewMatrix();
                mv.push();
                mv.translated(pos.x(), pos.y(), 0.0);
                message.render(0, 0, 0, 1.25f, 1f, 0f);
                mv.translated(headshot.x(), headshot.y(), 0.0);

                // mark an outline around face and text in the stencil buffer
                BogusCore.egl.setAlphaTestEnabled(true);
                BogusCore.egl.setAlphaTestThreshold(0.025f);
                BogusCore.egl.clearStencil(0);
                BogusCore.egl.setStencilTestEnabled(true);
                BogusCore.egl.setStencilFunc(519, 1, 255); // GL_ALWAYS
                BogusCore.egl.setStencilOp(7680, 7680, 7681); // GL_KEEP, GL_KEEP, GL_REPLACE
                for (int i = 1; i < 4; i++) {
                    for (int j = 0; j < 8; j++) {
                        mv.push();
                        float a = j * (float) Math.PI / 4.0f;
                        mv.translated(i * Calc.fastCos(a), -i * Calc.fastSin(a), 0.0);
                        currentTalker.face(mv, headshotScale);
                        mv.translated(textSubHead.x(), textSubHead.y(), 0.0);
                        currentTalker.text();
                        mv.pop();
                    }
                }

                // fill the marked outline with yellow
                BogusCore.egl.setStencilFunc(514, 1, 255); // GL_EQUAL
                BogusCore.egl.setStencilOp(7680, 7680, 7680); // GL_KEEP
                BogusCore.egl.setAlphaTestEnabled(false);
                BogusCore.egl.setColor(yellow);
                Shape.drawRectangle(-864.0f, -486.0f, 864.0f, 486.0f);
                // The face and text are drawn untinted at the centre, covering the inner part of
                // the marked area, so only the outer rim stays yellow.
                BogusCore.egl.setStencilTestEnabled(false);
                BogusCore.egl.setColor(ColorF.WHITE);

                currentTalker.face(mv, headshotScale);

                mv.translated(textSubHead.x(), textSubHead.y(), 0.0);
                currentTalker.text();
                mv.pop();
            }
        };
        // Sits between the talkers' depth of -1 and the fade's depth of -200.
        m.setDepth(-50);

        V2D drummerPos = new V2D(256.0, 243.0);
        // Final spots for the four talkers. Drummer, Borgus and Bobuck are created at other
        // positions and moved here by the script.
        V2D bobuckPos = new V2D(432.0, 306.0);
        V2D bogusPos = new V2D(432.0, 180.0);
        V2D borgusPos = new V2D(608.0, 243.0);

        // create talking heads
        drummer =
                new Talker(list, new V2D(-256.0, drummerPos.y() + 20.0),
                        Face.drummer(), "drummerKick", "drummerHat0", "drummerSnare",
                        "drummerHat1");
        bogus =
                new Talker(list, bogusPos, Face.bogus(), "bogusVocal0", "bogusVocal1",
                        "bogusVocal2", "bogusVocal3");
        borgus =
                new Talker(list, new V2D(980.0, borgusPos.y() + 20.0),
                        Face.borgus(), "borgusGuitar0", "borgusGuitar1", "borgusGuitar2",
                        "borgusGuitar3") {

                    float thrownProgress = 0.0f;
                    float thrownSpeed = 0.0f;

                    // Once a scripted step sets thrown, the speed eases toward 0.05 while progress
                    // is below 0.5 and toward 0.1 after that. Progress keeps growing and is passed
                    // to the face each step.
                    @Override
                    public void step() {
                        super.step();
                        if (thrown) {
                            ((BorgusFace) face).setThrownProgress(thrownProgress);
                            thrownSpeed =
                                    Calc.approachDiv(thrownSpeed, thrownProgress < 0.5f ? 0.05f
                                            : 0.1f, 10.0f);
                            thrownProgress += thrownSpeed;
                        }
                    }
                };
        bobuck =
                new Talker(list, new V2D(-128.0, 400.0), Face.bobuck(),
                        "bobuckVocal0", "bobuckVocal1", "bobuckVocal2", "bobuckVocal3");

        // give items
        drummer.giveItem(new Sprite("drummerBoombox", Compass.SOUTH), new V2F(
                0.0f, -45.0f));
        borgus.giveItem(
                new Sprite("borgusGuitar", Compass.SOUTHWEST),
                new V2F(20.0f, 5.0f));

        // AND NOW A SCENE
        q(() -> {
            drummer.accelerateTowards(drummerPos, 6.0, true);
        });
        q(() -> {
            drummer
                    .setTalking("Oof! Teamwork! My wallet is f*****ing heavy as shit thanks to you, Bogus! Hahaha, so much money!");
        });
        q(() -> {
            bogus
                    .setTalking("IKR! Paying off loans and making new friends is so rewarding!");
        });
        q(() -> {
            borgus.accelerateTowards(borgusPos, 6.0, true);
        });
        q(() -> {
            borgus
                    .setTalking("BROTHER I MUST BE HONEST WITH YOU. IT HAS BEEN A VERY DIFFICULT WEEK FOR ME. MANY OF MY UBERWORMS PERISHED...");
        });
        q(() -> {
            bogus.setTalking("Sorry about that, I know you like worms.");
        });
        q(() -> {
            borgus
                    .setTalking("...BUT I REALLY APPRECIATE WHAT YOU DID FOR ME. I DIDN'T REALIZE MY STINK-LEVELS WERE SO HIGH...");
        });
        q(() -> {
            drummer
                    .setTalking("#CorpseLife !! Haha, that's something I just thought of.");
        });
        q(() -> {
            // This move does not dequeue. The alarm later starts the move that does.
            bobuck.accelerateTowards(new V2D(864.0, 420.0), 4.0, false);
            bobuck.alarm(110, () -> {
                bobuck.accelerateTowards(bobuckPos, 12.0, true);
            });
        });
        q(() -> {
            bobuck.setTalking("Whoa-whoa-whoa?!");
        });
        q(() -> {
            bobuck.accelerateTowards(new V2D(drummerPos.x(), bobuckPos.y()), 16.0, true);
        });
        q(() -> {
            bobuck.setTalking("One!");
        });
        q(() -> {
            bobuck.accelerateTowards(new V2D(bogusPos.x(), drummerPos.y()), 16.0, true);
        });
        q(() -> {
            bobuck.setTalking("Two!!");
        });
        q(() -> {
            bobuck.accelerateTowards(new V2D(borgusPos.x(), bobuckPos.y()), 16.0, true);
        });
        q(() -> {
            bobuck.setTalking("Three!!!");
        });
        q(() -> {
            bobuck.accelerateTowards(bobuckPos, 16.0, true);
        });
        q(() -> {
            bobuck
                    .setTalking("Yoooo, Bogus! Is this your band? I didn't even know any of you jokers were on speaking terms. That's so awesome now.");
        });
        q(() -> {
            bobuck
                    .setTalking("Heh, I bet your former animosity for one another makes your music go really hard. ^_^");
        });
        q(() -> {
            drummer
                    .setTalking("Even though we're not in a band, something I'm not afraid to tell you is that you make a really great point about our music going hard.");
        });
        q(() -> {
            drummer
                    .setTalking("And on the subject of music, I made some of that once. Y'all motherfolkers wanna hear?");
        });
        q(() -> {
            drummer.showItem();
            // showItem never dequeues, so this alarm moves the scene on.
            drummer.alarm(30, () -> {
                dequeueAndRun();
            });
        });
        q(() -> {
            Sound.play("squam song");
            // The next line starts only after the alarm fires. Its dismissal then advances the
            // queue.
            bobuck.alarm(142, () -> {
                drummer.hideItem();
                drummer
                        .setTalking("That was \"Squaaam Song\". I'm looking for a bit of constructive feed back on it, BTW.");
            });
        });
        q(() -> {
            bobuck
                    .setTalking("That was really cool and I loved how you used different sounds to make it sound weird.");
        });
        q(() -> {
            drummer.setTalking("Thanks, haha, yeah. That is good feedback, nice.");
        });
        q(() -> {
            bobuck
                    .setTalking("...But as the manager of the band I'm gonna make an executive veto and have you do drums for this project, K?");
        });
        q(() -> {
            // Replaces the boombox, so the later showItem shows the sticks.
            drummer.giveItem(new Sprite("drummerSticks", Compass.SOUTH),
                    new V2F(0.0f, 8.0f));
            drummer.showItem();
            drummer.setTalking("-_-");
        });
        q(() -> {
            borgus
                    .setTalking("HEY GAMERS CHECK THIS OUT. I LEARNED THIS FROM THE WORMS.");
            borgus.showItem();
        });
        q(() -> {
            borgus.setTalking("...");
        });
        q(() -> {
            borgus
                    .setTalking("...I CAN'T SEE ANYTHING... IT'S REALLY HARD TO SEE...");
        });
        q(() -> {
            bogus
                    .setTalking("Dang, those goggles look really good on you but maybe you should take them off?");
        });
        q(() -> {
            borgus
                    .setTalking("HM... THAT'S REALLY CONVINCING OF YOU TO SAY...");
        });
        q(() -> {
            // Starts Borgus's thrown animation in his step override. The follow-up line comes from
            // the alarm.
            thrown = true;
            Sound.playPitched("Throw");
            borgus.alarm(45, () -> {
                borgus
                        .setTalking("HAHA, AWESOME. I CAN SEE. I LIKE THIS. NOW, LISTEN TO THIS!");
            });
        });
        q(() -> {
            Sound.play("borgus demo");
            bobuck
                    .alarm(
                            152,
                            () -> {
                                bobuck
                                        .setTalking("Wow hahaha you shredded the f**** out of that music! The way you strum is really cool.");
                            });
        });
        q(() -> {
            bobuck
                    .setTalking("Okay, that about wraps this meeting up. I think that leaves you on vocals, Bogus!");
        });
        q(() -> {
            bogus.setTalking("OK.");
        });
        // Final step. The fade switches to the next stage itself rather than dequeueing.
        q(leave);

        // Runs only the first step. Every later step is started by the completion hooks.
        dequeueAndRun();

        Audio.playMusic(0, 0, 1.0, new String[] { "karaoke intro.ogg" });
    }

    boolean thrown = false;

    /**
     * Alpha eases toward 1.6 so that it can pass 1.5. The extra 0.001 per step keeps it moving.
     * Drawing clamps alpha at 1, so the screen stays fully black until 1.5 triggers advance.
     */
    private final Runnable leave = () -> {
        MinEntity m = new MinEntity(list, null) {
            private float alpha = 0.0f;

            @Override
            public void endStep() {
                alpha = (float) Calc.approachDiv(alpha, 1.6, 8.0);
                alpha += 0.001f;
                if (alpha >= 1.5f)
                    KaraokeBoth.instance().advance();
            }

            @Override
            public void render() {
                BogusCore.egl.setColor(new ColorF(ColorF.BLACK, Math.min(1.0f, alpha)));
                Shape.drawRectangle(0.0f, 0.0f, 864.0f, 486.0f);
                BogusCore.egl.setColor(ColorF.WHITE);
            }
        };
        // Drawn above the message box (-50) and the talkers (-1).
        m.setDepth(-200);
        Audio.stopMusic(90);
    };

    /**
     * Colour of the outline around the speaker's face and text.
     */
    final ColorF yellow = new ColorF("#E6FF34");
    final TTFFontRenderer font =
            new TTFFontRenderer(TTFFontRenderer.getFont("consola").deriveFont(
                    Font.BOLD, 16.0f), 1.8f, Tamagotchi.OUTLINE, false);

    Talker drummer;
    Talker bobuck;
    Talker bogus;
    Talker borgus;

    /**
     * Set by setTalking and cleared when the player dismisses a finished line. The message box
     * renders only this Talker.
     */
    Talker currentTalker;

    /**
     * True when Enter or Space is pressed this frame.
     */
    private static boolean advance() {
        return Input.checkFrameKey(KeyEvent.VK_ENTER)
                || Input.checkFrameKey(KeyEvent.VK_SPACE);
    }

    /**
     * An on-screen character. It moves toward a target, reveals a line one character per step
     * while playing speech clips, and can show a held item.
     */
    private class Talker extends MinEntity {

        protected final Face face;

        private final Clip[] speech;

        private Sprite item;
        private V2F itemOffset;
        private boolean showItem = false;
        /**
         * Runs from 0 to 1 at 4.5/60 per step, so it takes 14 steps to fully show or hide an item.
         */
        private float inAmount = 0.0f;

        public void giveItem(Sprite item, V2F itemOffset) {
            this.item = item;
            this.itemOffset = itemOffset;
        }

        public void showItem() {
            Sound.playPitched("showItem");
            showItem = true;
        }

        public void hideItem() {
            Sound.playPitched("hideItem");
            showItem = false;
        }

        /**
         * Each name is loaded as a clip, and the clips are cycled while talking. At least one name
         * is needed, because step indexes speech by sound modulo its length.
         */
        public Talker(InstanceList list, V2D pos, Face face, String... sound) {
            super(list, pos);
            setDepth(-1);
            this.face = face;
            speech = new Clip[sound.length];
            for (int i = 0; i < sound.length; i++)
                speech[i] = Audio.getClip(sound[i]);
        }

        private boolean dequeueWhenReached = false;
        private boolean dequeueWhenSpoken = false;

        public void accelerateTowards(V2D accelerateTowards, double accelerateBy,
                boolean dequeueWhenReached) {
            // A pending move that will dequeue must not be replaced by a new one.
            assert (!this.dequeueWhenReached || this.accelerateTowards == null);
            this.accelerateTowards = accelerateTowards;
            this.accelerateBy = accelerateBy;
            this.dequeueWhenReached = dequeueWhenReached;
        }

        private V2D accelerateTowards = null;
        private double accelerateBy = 0.0;

        private static final float maxTalkingOffset = -8.0f;

        @Override
        public void step() {
            super.step();
            if (accelerateTowards != null) {
                pos.accelerateTowards(accelerateTowards, accelerateBy);
                // The target is cleared only on exact equality, so the move relies on pos landing
                // exactly on it.
                if (pos.equals(accelerateTowards)) {
                    accelerateTowards = null;
                    if (dequeueWhenReached)
                        dequeueAndRun();
                }
            }
            inAmount =
                    Calc.approachLin(inAmount, showItem ? 1 : 0, (float) (1.0 / 60.0 * 4.5));
            boolean advance = advance();
            boolean isTalking = isTalking();
            // The face rises to -8 or returns to 0 at 2 pixels per step, which takes 4 steps.
            talkingOffset =
                    Calc.approachLin(talkingOffset, isTalking ? maxTalkingOffset : 0.0f, 2);
            if (isTalking) {
                // A clip plays on steps where fourstage is 0. With four clips the index cycles 0,
                // 1, 2, 3, 0.
                if (fourstage == 0) {
                    Sound.playPitched(speech[sound]);
                    sound = ++sound % speech.length;
                }
                // Normally one more character is revealed each step, so "Hi" takes 2 steps.
                // Pressing advance after the first character shows the whole line at once.
                if (advance && speaking.length() > 0)
                    speaking = toSpeak;
                else
                    speaking = toSpeak.substring(0, speaking.length() + 1);
            } else if (currentTalker == this && advance) {
                currentTalker = null;
                if (dequeueWhenSpoken)
                    dequeueAndRun();
            }
        }

        private float talkingOffset = 0.0f;

        private boolean isTalking() {
            // True only while part of toSpeak is still hidden. Null or empty text never counts as
            // talking, so an empty line just waits for a dismiss.
            return toSpeak != null && !(toSpeak.length() == 0) && !toSpeak.equals(speaking);
        }

        public void setTalking(String text) {
            setTalking(text, true);
        }

        public void setTalking(String text, boolean dequeueWhenSpoken) {
            assert (!isTalking());
            currentTalker = this;
            speaking = "";
            // Text is wrapped to 480 pixels. textY then centres the wrapped block vertically on
            // the text origin.
            toSpeak = font.getConstrainedText(text, 240.0f * 2.0f, null);
            textY = -font.getStringHeight(toSpeak) / 2.0f;
            this.dequeueWhenSpoken = dequeueWhenSpoken;
        }

        private int sound = 0;
        private float textY;
        private String toSpeak;
        private String speaking;

        public void face() {
            face.render(isTalking(), sixtystage);
        }

        public void face(MatrixStack mv, float s) {
            mv.push();
            mv.scalef(s, s, 1.0f);
            face();
            mv.pop();
        }

        /**
         * Draws only the part revealed so far, at the centred textY.
         */
        public void text() {
            font.render(BogusCore.egl, speaking, 0.0f, textY,
                    Compass.NORTHWEST);
        }

        @Override
        public void render() {
            // The phase depends on position, so talkers bob out of step with each other. It
            // repeats every 60 units of sixtystage.
            float sine =
                    Calc.fastSin((float) (pos.x() / 4.0 + pos.y() / 4.0 + sixtystage)
                            * (float) Math.PI / (float) 30.0f);
            boolean hasItem = item != null;
            MatrixStack mv = BogusCore.egl.modelviewMatrix();
            mv.push();
            mv.translated(pos.x(), pos.y(), 0.0);
            mv.scalef(2.0f, 2.0f, 1.0f);
            // The item draws behind the face while partly shown and in front of it once inAmount
            // reaches 1.
            if (hasItem && inAmount < 1.0f)
                renderItem();
            // The shadow pulses between 0.475 and 0.525 and is 0.05 smaller when the face is fully
            // raised, because talkingOffset / maxTalkingOffset reaches 1.
            float s =
                    (0.5f) + sine * 0.025f - talkingOffset / maxTalkingOffset * 0.05f;
            shadow.render(0.0, 0.0, 12.0, s, s, 0.0f);
            mv.push();
            // A bob of plus or minus 2 pixels, plus the talking lift.
            mv.translated(0.0, sine * 2.0f + talkingOffset, 0.0);
            face();
            mv.pop();
            if (hasItem && inAmount >= 1.0f)
                renderItem();
            mv.pop();
        }

        private void renderItem() {
            // The item grows from zero size at the face's first offset point out to itemOffset as
            // inAmount rises.
            item.render(0.0, itemOffset.x() * inAmount + face.offset[0].getX(isTalking(), sixtystage),
                    itemOffset.y() * inAmount
                            + face.offset[0].getY(isTalking(), sixtystage), inAmount, inAmount, 0.0f);
        }
    }

    /**
     * Shared by all Talkers and drawn under each face.
     */
    private final Sprite shadow = new Sprite("shadowFace");

}
