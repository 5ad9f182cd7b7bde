/*
 * Renders a reactions tab with two vote buttons, whose textured meshes ripple under pointer
 * forces, above a stencil-clipped column of generated reviews that scrolls upward. Reactions owns
 * one ReactionsBody. Its step advances button physics and the scroll offset. Its render lays out
 * the buttons, clips the review column, drops reviews that have scrolled past the top and, once
 * none are shown, rebuilds a shuffled queue from the current up and down counts. Review texts come
 * from random phrase generators, run once per Vote when Reactions is constructed. Clicks toggle
 * the user's thumb on a worker thread; while that runs, highlighting and further clicks are
 * suppressed.
 */
package bogus.minigame.detail;

import static owg.util.Calc.choose;
import static owg.util.Calc.getUnique;

import bogus.core.BogusCore;
import bogus.minigame.SharedResources;

import fenlanix.ScaledGLFont;
import fenlanix.input.ButtonState;
import fenlanix.input.Pointer;
import fenlanix.input.PointerButton;
import fenlanix.util.ForceInterpolator;
import fenlanix.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.PrimitiveFactory;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;

import world.World;
import world.thumbs.Thumb;
import world.thumbs.ThumbsClient;
import world.thumbs.ThumbsResponse;
import world.thumbs.ThumbsStatus;

@SuppressWarnings("WeakerAccess")
public class Reactions extends Tab {

    /**
     * World whose thumbs status, thumbs model and stored thumb drive the buttons, subtitles and
     * review queue.
     */
    private final World thumbsOwner;
    private final ReactionsBody body;

    public Reactions(final World thumbsOwner) {
        super(82, "-viewsteam", null);
        this.thumbsOwner = thumbsOwner;
        this.body = new ReactionsBody();
        // The review pools live in static enum state, so every construction regenerates the pools
        // that all Reactions instances share.
        Vote.initializeReviews(thumbsOwner);
    }

    /**
     * Each constant must override getReviewMessage and getAmount, because the base versions throw;
     * the subtitle lambda and review generation call both.
     */
    private static enum Vote {
        UP("thumbs recommend", new ColorF("#4E9ECD"), 0, Compass.NORTHWEST, "Recommended", Thumb.UP, Thumb.DOWN) {
            @Override
            protected String getReviewMessage(final World world) {
                return getRecommendation(world);
            }

            @Override
            protected int getAmount(final ThumbsResponse response) {
                return response.up;
            }
        }, DOWN("thumbs refund", new ColorF("#DD5F60"), 1, Compass.NORTHEAST, "Refunded", Thumb.DOWN, Thumb.UP) {
            @Override
            protected String getReviewMessage(final World world) {
                return getRefund(world);
            }

            @Override
            protected int getAmount(final ThumbsResponse response) {
                return response.down;
            }
        };

        /**
         * Each vote gets REVIEW_AMOUNT reviews under random usernames plus one review labelled
         * "You"; every message is generated independently, so repeated usernames still carry
         * different texts.
         */
        static void initializeReviews(final World thumbsOwner) {
            for (final Vote vote : values()) {
                for (int reviewIndex = 0; reviewIndex < REVIEW_AMOUNT; ++reviewIndex) {
                    vote.reviews[reviewIndex] = vote.review(thumbsOwner, getUsername());
                }
                vote.you = vote.review(thumbsOwner, "You");
            }
        }

        /**
         * Rewinds each vote's pool cursor so a rebuilt queue draws from the start of the pool
         * again.
         */
        static void reset() {
            for (final Vote vote : values()) {
                vote.nextReview = 0;
            }
        }

        final Tex texture;
        final ColorF color;
        final int backgroundSubimage;
        final Compass subtitleOrientation;
        final String verbed;
        final HPRF model;
        /**
         * Draws the count line under a button, e.g. "Recommended by 1,234 gamers.", or nothing
         * while no response exists.
         */
        final Consumer<SubtitleContext> subtitle;
        /**
         * on is the thumb this button sets; off is the opposite thumb, which makes this button
         * render dimmed.
         */
        final Thumb on;
        final Thumb off;

        Vote(final String textureName, final ColorF backgroundColor, final int backgroundSubimage, final Compass subtitleOrientation, final String verbed, final Thumb on, final Thumb off) {
            this.texture = TextureLib.tex(textureName);
            this.color = backgroundColor;
            this.backgroundSubimage = backgroundSubimage;
            this.subtitleOrientation = subtitleOrientation;
            this.verbed = verbed;
            this.on = on;
            this.off = off;
            this.model = genReactionModel(textureName + " model");
            // this.getAmount dispatches to the constant's override, so UP reads response.up and
            // DOWN reads response.down.
            this.subtitle = Vote.getSubtitleRenderer(backgroundColor, subtitleOrientation, response -> response == null ? "" : reactionMessage(verbed, this.getAmount(response)));
        }

        private static final int REVIEW_AMOUNT = 10;
        private int nextReview = 0;
        private final Review[] reviews = new Review[REVIEW_AMOUNT];
        Review you;

        /**
         * Cycles through the first min(max, 10) pool entries: with max 3 after reset it returns
         * entries 0, 1, 2, 0, …; with max 500 it cycles all ten. The cursor only grows until
         * reset, and max must be positive, which callers ensure through Votes.hasNext.
         */
        private Review review(final int max) {
            return this.reviews[nextReview++ % Math.min(max, REVIEW_AMOUNT)];
        }

        private Review review(final World world, final String user) {
            // Produces labels such as "Refunded by You" or "Recommended by " followed by a
            // generated username.
            return new Review(this, this.verbed + " by " + user, this.getReviewMessage(world));
        }

        protected String getReviewMessage(World world) {
            throw new UnsupportedOperationException();
        }

        protected int getAmount(final ThumbsResponse response) {
            throw new UnsupportedOperationException();
        }

        private static HPRF genReactionModel(final String name) {
            return PrimitiveFactory.genSquareTesselated(BogusCore.egl, TESSELATIONS, 1, 1, name);
        }

        /**
         * The %,d format groups digits by locale, so 1234 becomes "1,234" in an English locale,
         * and StringUtils picks singular or plural "gamer" from the raw amount.
         */
        private static String reactionMessage(final String type, final int amount) {
            return type + " by " + StringUtils.pluarlize(amount, String.format("%,d", amount), "gamer") + ".";
        }

        private static final GLFont BUTTON_SUBTITLE_UNSCALED = SharedResources.NOTIFICATION_HEADING_FONT_RENDERER;

        private static final GLFont BUTTON_SUBTITLE_RENDERER = new ScaledGLFont(BUTTON_SUBTITLE_UNSCALED, new V2F(0.375f, 0.375f));

        private static Consumer<SubtitleContext> getSubtitleRenderer(final ColorF color, final Compass orientation, final Function<ThumbsResponse, String> asString) {
            return context -> {
                // Both buttons share these fonts with different colors, so the color is reapplied
                // on every draw.
                BUTTON_SUBTITLE_UNSCALED.setColor(color);
                // The x anchor is orientation.dx times the button width, so each subtitle is
                // aligned to the side its compass direction names.
                BUTTON_SUBTITLE_RENDERER.render(BogusCore.egl, asString.apply(context.response), (int) (orientation.dx * context.width), 0, orientation);
            };
        }

    }

    @Override
    public Body getBody() {
        return this.body;
    }

    @Override
    public void select() {
        super.select();
        // The thumbs fetch runs on its own unjoined thread so the render thread never waits on the
        // network call.
        new Thread(() -> ThumbsClient.select(thumbsOwner)).start();
    }

    private class ReactionsBody implements Body {
        private final V2F northwest = new V2F();
        private final V2D size = new V2D();

        private boolean isInProgress() {
            return this.inProgress;
        }

        private boolean canClick() {
            return !this.isInProgress();
        }

        private final Object lock = new Object();
        private boolean inProgress;

        /**
         * Holding the lock for the whole call serialises reaction requests; inProgress stays true
         * from start to end of each call, which disables clicks and button tints.
         */
        private void asyncWork(final Runnable thumbsCall) {
            new Thread(() -> {
                synchronized (this.lock) {
                    this.inProgress = true;
                    thumbsCall.run();
                    this.inProgress = false;
                }
            }).start();
        }

        private final VoteButton recommend = new VoteButton(Vote.UP, this);
        private final VoteButton refund = new VoteButton(Vote.DOWN, this);

        @Override
        public void step(final Pointer pointer) {
            // The previous offset is saved before any early return so render can interpolate
            // between the last two steps.
            this.reviewsYOffsetPrev = this.reviewsYOffset;
            // A zero size means render has not yet run, so there is no layout to hit-test against.
            if (this.size.isZero()) {
                return;
            }
            this.recommend.step(pointer);
            this.refund.step(pointer);
            if (this.displayedReviews.isEmpty()) {
                return;
            }
            // Scrolling runs eight times faster until the offset passes 40% of the height: with
            // height 300, the offset moves 1.4 per step down to -120, then 0.175 per step.
            final float speedMultiplier = this.reviewsYOffset > -this.size.y() * 0.4 ? 8 : 1;
            this.reviewsYOffset -= SCROLL_SPEED * speedMultiplier;
        }

        private final List<Review> displayedReviews = new LinkedList<>();
        private final LinkedList<Review> reviews = new LinkedList<>();

        private static final float SCROLL_SPEED = 0.175f;
        private float reviewsYOffset;
        private float reviewsYOffsetPrev;
        private int reviewsRemaining;

        @Override
        public void render(final MatrixStack mvm, double width, final double height) {
            // Texture matrix used to tile the separator texture horizontally.
            final MatrixStack txm = BogusCore.egl.textureMatrix();

            mvm.transform(this.northwest.p);
            this.size.set(width, height);

            // Three 12-pixel gaps (left, between, right) total 36: width 400 gives buttons 182
            // wide and about 56.9 tall, and the reviews get the height minus that and 48 pixels of
            // vertical padding.
            final double buttonWidth = (width - 36) / 2f;
            final double buttonHeight = buttonWidth * 0.3125;
            final double reviewsHeight = height - (buttonHeight + 48);

            mvm.translated(0, 16, 0);

            mvm.push();
            mvm.translated(12, 0, 0);
            this.recommend.render(mvm, buttonWidth, buttonHeight);
            mvm.translated(12 + buttonWidth, 0, 0);
            this.refund.render(mvm, buttonWidth, buttonHeight);
            mvm.pop();

            mvm.translated(0, buttonHeight + 16, 0);

            // Until a model exists, only the loading or error indicator is drawn in place of the
            // reviews.
            final ThumbsResponse model = thumbsOwner.thumbs.getModel();
            if (model == null) {
                renderThumbsStatus(mvm, width, height - buttonHeight - 32, thumbsOwner.thumbs);
                return;
            }

            // Clearing to zero means only this frame's rectangle will hold the value 1.
            BogusCore.egl.clearStencil(0);
            BogusCore.egl.setStencilTestEnabled(true);

            // Write the reviews area into the stencil buffer (always pass, keep, keep, replace)
            BogusCore.egl.setStencilFunc(519, 1, 0xFF);
            BogusCore.egl.setStencilOp(7680, 7680, 7681);
            // With color writes off, the rectangle only marks the stencil and leaves the screen
            // unchanged.
            BogusCore.egl.setColorMask(false, false, false, false);
            mvm.push();
            mvm.scaled(width, reviewsHeight, 1);
            BogusCore.egl.nwSquare.render();
            mvm.pop();
            BogusCore.egl.setColorMask(true, true, true, true);

            // Only draw where the stencil equals 1, leaving the stencil untouched
            BogusCore.egl.setStencilFunc(514, 1, 0xFF);
            BogusCore.egl.setStencilOp(7680, 7680, 7680);

            // Combined with width -= 32 this leaves a 16-pixel inset on both sides of the review
            // column.
            mvm.translatef(16, 0, 0);

            mvm.push();
            width -= 32;
            // position is scratch space for reading the current transformed origin; ystart is the
            // screen-space top of the review area.
            this.position.set(V3F.ZERO);
            mvm.transform(this.position.p);
            final float ystart = this.position.y();
            final float lerpedOffset = CellEntity.lerp(this.reviewsYOffsetPrev, this.reviewsYOffset, BogusCore.getInterp());
            // Reviews begin at the bottom of the area; the negative scroll offset pulls them
            // upward into view.
            mvm.translated(0, reviewsHeight + lerpedOffset, 0);
            V3F prev = new V3F();
            mvm.transform(prev.p);
            // Each entry is a 4-pixel gap, an 8-pixel separator tiled 2.5 times across, 12 pixels,
            // then the review, whose render advances the matrix by its own height.
            for (final Iterator<Review> it = this.displayedReviews.iterator(); it.hasNext(); ) {
                mvm.translatef(0, 4, 0);

                mvm.push();
                mvm.scaled(width, 8, 1);
                txm.push();
                txm.scalef(2.5f, 1, 1);
                BogusCore.egl.enableTexture2D(TextureLib.tex("-review separator"), 0);
                BogusCore.egl.nwSquare.render();
                txm.pop();
                mvm.pop();

                mvm.translatef(0, 12, 0);

                it.next().render(mvm, width);

                // After each review, position is its bottom edge, and prev minus position is minus
                // the span of that entry.
                this.position.set(V3F.ZERO);
                mvm.transform(this.position.p);
                prev.sub(this.position);
                // An entry whose bottom is at or above the top edge is gone; subtracting the
                // negative span raises the offset by that span, so the later entries keep their
                // place once the list shrinks.
                if (this.position.y() <= ystart) {
                    it.remove();
                    this.reviewsYOffset -= prev.y();
                }
                prev.set(this.position);
            }

            // With no entries this compares the top edge itself, so an empty list always triggers
            // a rebuild; otherwise the next review is appended once the last bottom has risen to
            // within one slow step of the area's bottom.
            if (position.y() <= ystart + reviewsHeight + SCROLL_SPEED) {
                if (this.displayedReviews.isEmpty()) {
                    // A new queue is built only after every displayed review has scrolled off.
                    Vote.reset();
                    final List<Votes> votes = new ArrayList<>();
                    // Counts are capped at 500 to bound the size of the queue.
                    final int up = Math.min(500, model.up);
                    final int down = Math.min(500, model.down);
                    final Thumb thumb = thumbsOwner.store().thumb;
                    votes.add(new Votes(Vote.UP, up, thumb));
                    votes.add(new Votes(Vote.DOWN, down, thumb));
                    // Each pass picks a random group, takes one review from it and pushes that
                    // review onto the front or back at random. With up 2 and down 1 the queue
                    // holds three reviews in random order, and the "You" review can land anywhere.
                    while (!votes.isEmpty()) {
                        final int j = (int) (Math.random() * votes.size());
                        final Votes v = votes.get(j);

                        // A group with zero amount is discarded on its first pick without
                        // producing a review.
                        if (!v.hasNext()) {
                            votes.remove(j);
                            continue;
                        }

                        final Review review = v.review();
                        if (Math.random() > 0.5) {
                            this.reviews.addFirst(review);
                        }
                        else {
                            this.reviews.addLast(review);
                        }
                        if (!v.hasNext()) {
                            votes.remove(j);
                        }
                    }


                    // Resetting the offset restarts the new batch at the bottom and re-engages the
                    // fast scroll in step.
                    this.reviewsYOffset = 0;
                    reviewsRemaining = reviews.size();
                }

                // At most one review moves from the queue to the display per frame.
                if (reviewsRemaining > 0) {
                    this.displayedReviews.add(reviews.remove());
                    --reviewsRemaining;
                }
            }
            mvm.pop();

            // The edge overlay is drawn additively over the whole area with the stencil test off,
            // so it is not clipped.
            BogusCore.egl.setStencilTestEnabled(false);
            mvm.push();
            mvm.scaled(width, reviewsHeight, 1);
            BogusCore.egl.enableTexture2D(TextureLib.tex("-review edges"), 0);
            BogusCore.egl.setBlendMode(BlendMode.ADD);
            BogusCore.egl.nwSquare.render();
            BogusCore.egl.setBlendMode(BlendMode.NORMAL);
            mvm.pop();
        }

        private final V3F position = new V3F();

        /**
         * A button drawn as a tessellated mesh that ripples under pointer forces and toggles its
         * thumb when clicked.
         */
        private class VoteButton {
            private final ForceInterpolator interpolator = new ForceInterpolator();

            private final HPRF model;
            private final Tex texture;
            private final V2F northwest = new V2F();
            private final V2D size = new V2D();
            private float time = 0f;
            /**
             * Each step adds one step's duration, and the interpolator runs at a fixed 30 Hz from
             * that accumulator; at 60 steps per second it advances every other step.
             */
            private final float deltaTime = 1.0f / BogusCore.getTargetSPS();
            private static final float PHYSICS_INTERVAL = 1.0f / 30.0f;
            private float physicsTime = 0;

            private final Consumer<SubtitleContext> subtitle;

            private final Runnable onClick;
            private final Thumb on;
            private final Thumb off;
            private boolean pressed;
            private int prevMouseX;
            private int prevMouseY;

            private VoteButton(final Vote vote, final ReactionsBody reactionsBody) {
                this.model = vote.model;
                this.texture = vote.texture;
                this.on = vote.on;
                this.off = vote.off;
                this.onClick = toggleReaction(thumbsOwner, vote, reactionsBody);
                this.subtitle = vote.subtitle;
            }

            void step(final Pointer pointer) {
                if (this.size.isZero()) {
                    return;
                }
                final V2D pointerPosition = pointer.getPosition();
                final int pointerX = (int) pointerPosition.x();
                final int pointerY = (int) pointerPosition.y();
                final float x = pointerX - this.northwest.x();
                final float y = pointerY - this.northwest.y();
                // The hit test uses the box captured by the last render, in pointer pixel
                // coordinates.
                final boolean moused = x >= 0 && x <= this.size.x() && y >= 0 && y <= this.size.y();
                if (moused) {
                    // Maps the pointer into -1 to 1 with both axes flipped (left or top edge gives
                    // 1, right or bottom gives -1), the same mapping applied to the vertex texture
                    // coordinates below.
                    final V2F asUnit = new V2F(1 - ((float) (x / this.size.x()) * 2), 1 - ((float) (y / this.size.y()) * 2));
                    // A ripple is added only when the pointer has moved, so hovering in place adds
                    // no new forces.
                    if (pointerX != this.prevMouseX || pointerY != this.prevMouseY) {
                        this.interpolator.add(new ForceInterpolator.LiquidForce(asUnit, 0.9825f, -0.025f, (float) Math.PI * 2, 1, 0.125f));
                        this.prevMouseX = pointerX;
                        this.prevMouseY = pointerY;
                    }
                    final boolean nextPressed = pointer.getState(PointerButton.PRIMARY) == ButtonState.DOWN;
                    // A click is a release inside the button after a press; it always adds a
                    // stronger ripple but only starts a request when none is running.
                    if (this.pressed && !nextPressed) {
                        this.interpolator.add(new ForceInterpolator.LiquidForce(asUnit.clone(), 0.95f, -0.025f, (float) Math.PI * 8, 2, 0.5f));
                        if (canClick()) {
                            asyncWork(this.onClick);
                        }
                    }
                    this.pressed = nextPressed;
                }
                else {
                    // Leaving the button clears the press, so a release outside never clicks.
                    this.pressed = false;
                }
                physicsTime += this.deltaTime;
                while (physicsTime >= PHYSICS_INTERVAL) {
                    this.interpolator.step();
                    physicsTime -= PHYSICS_INTERVAL;
                }
                this.time += this.deltaTime;

                // Interior vertices are rebuilt each step from their texture coordinates, mapped
                // into unit space, reversed and displaced by the sampled force direction scaled by
                // its z magnitude times RADIUS. The vertex data is then written in place and an
                // upload is requested.
                final float[] data = this.model.getVData();
                final int stride = this.model.getVStride();
                final V2F working = new V2F();
                for (int i = 0; i < data.length; i += stride) {
                    final int texCoordIndex = i + this.model.getTexCoordPointer();
                    final float tx = data[texCoordIndex];
                    final float ty = data[texCoordIndex + 1];

                    // Border vertices stay fixed
                    if (tx == 0 || tx == 1 || ty == 0 || ty == 1) {
                        continue;
                    }

                    final int vertexIndex = i + this.model.getVertexPointer();
                    working.set(1 - (tx * 2), 1 - (ty * 2));
                    final V3F force = this.interpolator.force(working, SQUARED_RADIUS, this.time);
                    working.reverse();
                    working.sub(force.asV2F().normalize().multiply(force.z() * RADIUS));
                    data[vertexIndex] = working.x();
                    data[vertexIndex + 1] = working.y();
                }
                this.model.requestVUpdate();

            }

            void render(final MatrixStack mvm, double width, double height) {

                // The screen-space origin and size recorded here are what the next step hit-tests
                // against.
                this.northwest.set(0, 0);
                mvm.transform(this.northwest.p);
                this.size.set(width, height);

                mvm.push();
                // Scaling by half the size and shifting one unit maps the vertex range -1 to 1
                // written in step onto the button box.
                mvm.scaled(width / 2, height / 2, 1);
                mvm.translatef(1, 1, 0);
                // Texture subimage 1 is shown while the button is held.
                BogusCore.egl.enableTexture2D(this.texture, this.pressed ? 1 : 0);
                this.model.render();
                final boolean isLit = this.isLit();
                final boolean isDarkened = this.isDimmed();
                // A second pass adds light when the user's thumb is this button's and multiplies
                // it dark when it is the opposite thumb; with neither, or while a request runs,
                // only the base pass is drawn.
                if (isLit ^ isDarkened) {
                    BogusCore.egl.setBlendMode(isLit ? BlendMode.ADD : BlendMode.MULTIPLY);
                    this.model.render();
                    BogusCore.egl.setBlendMode(BlendMode.NORMAL);
                }
                mvm.pop();

                mvm.push();
                mvm.translated(0, height + 1, 0);
                final SubtitleContext context = new SubtitleContext();
                context.response = thumbsOwner.thumbs.getModel();
                context.width = width;
                this.subtitle.accept(context);
                mvm.pop();
            }

            private boolean isLit() {
                if (thumbsOwner.store().thumb == this.on && !isInProgress()) {
                    return true;
                }
                return false;
            }

            private boolean isDimmed() {
                if (thumbsOwner.store().thumb == this.off && !isInProgress()) {
                    return true;
                }
                return false;
            }

        }
    }


    /**
     * Draws nothing while idle without an error; otherwise a bobbing loading or error icon, three
     * tenths of the width wide, centred in the given area, with GL attributes restored afterwards.
     */
    private static void renderThumbsStatus(final MatrixStack mvm, final double width, final double height, final ThumbsStatus thumbs) {
        final boolean inProgress = thumbs.isInProgress();
        final Exception error = thumbs.getError();

        if (!inProgress && error == null) {
            return;
        }

        BogusCore.egl.pushAttribs(1608L);

        BogusCore.egl.useDefaultProgram();
        BogusCore.egl.setAlphaTestEnabled(true);
        BogusCore.egl.setAlphaTestThreshold(0.4f);
        BogusCore.egl.setBlendMode(BlendMode.REPLACE);
        // Alpha writes are masked off so the icon does not change the target's alpha channel.
        BogusCore.egl.setColorMask(true, true, true, false);

        final Tex tex = TextureLib.tex(inProgress ? "-reactions loading" : "-reactions error");
        BogusCore.egl.enableTexture2D(tex, 0);

        // phase runs from 0 to 1 every 2000 ms: x sways ±4 over two sine cycles, y sways ±5 over
        // one cosine cycle.
        final float phase = (System.currentTimeMillis() % 2000) / 2000.0f;
        BogusCore.egl.unitSquare.render(new V2D(width / 2 + Calc.fastSin(phase * (float) Math.PI * 4) * 4f, height / 2 + Calc.fastCos(phase * 2 * (float) Math.PI - 2) * 5f), width * 0.3);

        BogusCore.egl.popAttribs();
    }

    /**
     * Mutable holder passed to the subtitle consumers, filled per render call.
     */
    private static class SubtitleContext {
        ThumbsResponse response;
        double width;
    }

    private static final int TESSELATIONS = 16;
    /**
     * Ripple radius in the button's unit space; the squared form is what the interpolator
     * receives.
     */
    private static final float RADIUS = 1 / 8f;
    private static final float SQUARED_RADIUS = RADIUS * RADIUS;

    /**
     * The stored thumb is read when the worker runs: pressing the thumb that is already set sends
     * NONE, and any other state sends this vote's thumb.
     */
    private static Runnable toggleReaction(final World thumbsOwner, final Vote vote, final ReactionsBody reactionsBody) {
        return () -> {
            final Thumb apply = thumbsOwner.store().thumb == vote.on ? Thumb.NONE : vote.on;
            ThumbsClient.react(thumbsOwner, apply);
        };
    }

    /**
     * Counts down how many reviews one vote direction still contributes to a rebuilt queue.
     */
    private static class Votes {
        private final Vote type;
        private final Review first;
        private final int amount;
        private int remaining;

        Votes(final Vote type, final int amount, final Thumb user) {
            this.type = type;
            // The "You" review is included only when the user's stored thumb matches this
            // direction.
            this.first = user == type.on ? type.you : null;
            this.amount = amount;
            this.remaining = amount;
        }

        boolean hasNext() {
            if (this.remaining > 0) {
                return true;
            }
            return false;
        }

        Review review() {
            // The user's own review comes first when they voted this way
            if (this.remaining-- == this.amount && this.first != null) {
                return this.first;
            }
            return this.type.review(this.amount);
        }
    }

    private static class Review {
        private final Vote vote;
        private final String user;
        private final String message;

        Review(final Vote vote, final String user, final String message) {
            this.vote = vote;
            this.user = user;
            this.message = message;
        }

        /**
         * Draws a background sized to the content, the vote icon, the colored username and the
         * wrapped message, then translates by the total height so the caller's matrix ends below
         * this review.
         */
        void render(final MatrixStack mvm, final double width) {
            final MatrixStack txm = BogusCore.egl.textureMatrix();

            final float iconSize = Review.ICON_SCALE;

            final float indent = iconSize + Review.MARGINS;

            // Width 368 leaves 368 - 32 - 9 = 327 pixels; dividing by the 0.4325 scale gives about
            // 756 units, because wrapping is measured in unscaled font units.
            final int available = (int) (width - iconSize - Review.MARGINS * 3);
            final String constrained = Review.MESSAGE_FONT.getConstrainedText(this.message, available / Review.MESSAGE_RENDERER.scale.x(), null);

            // Never shorter than the icon plus top and bottom margins (38); otherwise the message
            // height plus three margins plus one username line.
            final float height = Math.max(iconSize + Review.MARGINS * 2, Review.MESSAGE_RENDERER.getStringHeight(constrained) + Review.MARGINS * 3 + Review.USER_RENDERER.getLineHeight());

            mvm.push();
            mvm.scaled(width, height, 1);
            BogusCore.egl.enableTexture2D(TextureLib.tex("-review background"), this.vote.backgroundSubimage);
            BogusCore.egl.nwSquare.render();
            mvm.pop();


            mvm.push();
            mvm.translatef(Review.MARGINS, Review.MARGINS, 0);

            mvm.push();
            mvm.scalef(iconSize, iconSize, 1);
            txm.push();
            // Scaling texture coordinates shows only the left 0.3125 of the icon texture.
            txm.scalef(Review.ICON_SECTION.x(), Review.ICON_SECTION.y(), 1);
            BogusCore.egl.enableTexture2D(this.vote.texture, 0);
            BogusCore.egl.nwSquare.render();
            txm.pop();
            mvm.pop();

            mvm.translatef(indent, 0, 0);
            Review.USER_RENDERER.font.setColor(this.vote.color);
            Review.USER_RENDERER.render(BogusCore.egl, this.user, 0, 0, Compass.NORTHWEST);

            mvm.translatef(0, Review.USER_RENDERER.getLineHeight() + Review.MARGINS, 0);
            Review.MESSAGE_RENDERER.font.setColor(this.vote.color);
            Review.MESSAGE_RENDERER.render(BogusCore.egl, constrained, 0, 1, Compass.NORTHWEST);

            mvm.pop();

            mvm.translatef(0, height, 0);
        }

        private static final V2F ICON_SECTION = new V2F(0.3125f, 1f);
        private static final float ICON_SCALE = 32;
        private static final int MARGINS = 3;

        private static final ScaledGLFont USER_RENDERER = new ScaledGLFont(SharedResources.NOTIFICATION_HEADING_FONT_RENDERER, new V2F(0.50f, 0.50f));

        private static final TTFFontRenderer MESSAGE_FONT = SharedResources.NOTIFICATION_BODY_FONT_RENDERER;

        private static final ScaledGLFont MESSAGE_RENDERER = new ScaledGLFont(Review.MESSAGE_FONT, new V2F(0.4325f, 0.4325f));
    }

    /**
     * Joins four randomly assembled sentences: an opener, a compliment, a "reality" complaint and
     * a closing recommendation. The compliment and the complaint share one ingredient set so that
     * they cite different ingredients.
     */
    private static String getRecommendation(final World world) {
        String prefix = "";

        // Picks one of two opener shapes with even odds.
        if (Math.random() > 0.5) {
            if (Math.random() > 0.8) {
                prefix += choose("Where do I begin? ", "Where to start? ", "Where do I start? ");
            }

            prefix += choose("I was ", "I am ", "I've been ");

            if (Math.random() > 0.5) {
                prefix += "so ";
            }

            prefix += choose("delighted ", "elated ", "ecstatic ", "horny ", "excited ", "empowered ");

            prefix += choose("to ", "to finally ", "to, for the first time, ");

            prefix += choose("play ", "be playing ", "have played ", "experience ", "be experiencing ", "have experienced ", "get up close and personal with ", "be getting up close and personal with ", "have gotten up close and personal with ");

            if (Math.random() > 0.33) {
                prefix += choose("this ", "such a ");
                if (Math.random() > 0.5) {
                    prefix += choose("amazing ", "beautiful ", "delightful ", "erotic ", "fantastic ", "great ", "ingenious ", "killer ", "magnificent ", "nice ", "pretty ");
                }
                prefix += getGameNoun();
            }
            else {
                prefix += world.fullName;
            }

            if (Math.random() > 0.9) {
                prefix += choose(", at long last", ", after all this time");
            }
        }
        else {
            // In this branch prefix is reassigned, not appended, so it starts fresh.
            prefix = choose("Hands down, ", "Without a doubt, ", "");

            prefix += choose("this " + getGameNoun(), world.fullName) + " ";

            prefix += choose("has got it all", "is the best " + getGameNoun() + " I've played in " + choose("years", "ages", "decades", "months", "weeks"));
        }

        prefix += choose("!", ".", "!!!", "--", "~");

        final Set<String> ingredients = new HashSet<>();

        String compliment = choose("It's is obvious ", "It's easy to see, ", "As anyone can see, ");
        compliment += "this " + getGameNoun() + " ";
        compliment += choose("surpasses all others ", "blow's its competition out of the water ", "goes beast mode ", "is lit ");
        compliment += choose("in terms of ", "when it comes to ", "when it come's down to ", "considering its ");
        compliment += choose("exquisite ", "remarkable ", "noteworthy ", "advanced ", "powerful ", "epic ");
        compliment += getGameIngredients(ingredients);
        compliment += choose("!", ".");

        String reality = choose("But, as we all know, ", "But ");

        reality += choose(
                "no " + getGameNoun() + " is perfect" + choose("", ", and " + world.fullName + " is no exception"),
                "all " + getGameNoun() + "s are " + choose("not", "NOT") + " created " + choose("equal", "equally", "equality"));

        reality += choose("--", ": ");
        if (Math.random() > 0.75) {
            reality += "And ";
        }
        reality += choose("as a result, ", "so I must confess ", "so I'll be the first to admit ");
        if (Math.random() > 0.75) {
            reality += "that ";
        }
        reality += choose(world.fullName, "this " + getGameNoun()) + " ";
        if (Math.random() > 0.75) {
            reality += "really ";
        }
        reality += choose("suffers ", "struggles ", "failed to deliver ");
        reality += choose("when it comes to ", "when it comes down to ", "in terms of ");
        reality += choose("", "its ");
        reality += getGameIngredients(ingredients);
        reality += choose(".", "...");

        String acceptance = choose("Nonentheless, ", "In conclusion, ", "To sum it up, ", "To summarize--", "In summary, ", "To wrap this up, ", "To conclude my review, ");

        if (Math.random() > 0.75) {
            acceptance += choose("all in all, ", "overall, ");
        }

        if (Math.random() > 0.6) {
            acceptance += world.fullName + " ";

            acceptance += choose("is simpley a must-play!", "is a " + getGameNoun() + " that come's heartily recommended" + choose("!", " by myself!", " by me."));
        }
        else {
            if (Math.random() > 0.7) {
                acceptance += "And so, ";
            }
            acceptance += "I ";
            if (Math.random() > 0.3) {
                acceptance += choose("gotta ", "must ", "can't help but ");
            }
            if (Math.random() > 0.3) {
                acceptance += choose("heartily ", "wholefully ", "totally ");
            }
            acceptance += "recommend " + world.fullName;
            if (Math.random() > 0.5) {
                acceptance += " to ";

                acceptance += choose("all of my friends", "my friends and family", "my loved ones", "gamers", "gamers and non-gamers alike", "casual and serious gamers");
                acceptance += choose(".", "!", "~");
            }
            else {
                acceptance += choose(".", "!", "!!!");
            }
        }

        return prefix + " " + compliment + " " + reality + " " + acceptance;
    }

    /**
     * Joins an optional comparison sentence with probability one half, a purchase story, a summary
     * of flaws and a conclusion. The flaws are drawn before any praised ingredients so that the
     * shared set keeps both lists distinct.
     */
    private static String getRefund(final World world) {
        String prefix = "";

        if (Math.random() > 0.5) {
            String namedrop;

            if (Math.random() > 0.5) {
                // Each call passes a fresh set, so titles are unique within one list but may
                // repeat across calls.
                namedrop = "Unlike " + getGameNoun() + choose("s", "'s") + " " + choose("like", "such as") + " " + getReadableListUniqueItems(GAMER_TITLES, new HashSet<>()) + choose("", ", " + getGameNoun() + s() + " that " + choose("I", "many", "many gamers") + " consider " + choose("masterpieces", "great", "excellent", "perfect"));
            }
            else {
                namedrop = choose("Similar to ", "Just like ", "Not unlike ", "Similarly as ");
                namedrop += getGameNoun() + choose("s", "'s") + " " + choose("like", "such as") + " " + getReadableListUniqueItems(CASUAL_TITLES, new HashSet<>());
            }

            namedrop += ", " + getThisGameNounOrTitle(world) + " " + choose("is not without its", "simpley has some", "has many", "has its", "has got some", "suffers from", "is plagued by") + " " + choose("issues", "problems", "bugs/glitches", "glitches") + choose("", ", etc");

            prefix += namedrop + ". ";
        }

        String reality = "";

        reality += choose("When", choose("On", "On the", "That") + " " + choose("fateful", "") + " day " + choose("", "that")) + " I ";
        reality += choose("received", "downloaded", "ordered", "began playing");
        reality += choose(" the latest version of", " my copy of", "") + " " + world.fullName + ", ";
        reality += choose("I was", "I, and " + choose("countless ", "", "many ") + "other gamer" + s() + ", were") + " ";
        reality += choose("shocked", "horrified", "mortified", "heartbroken", "disheartened", "disappointed", "let down") + " ";
        reality += "by the game we" + choose("", ", the gamer" + s() + ",", ", the gaming community,") + " " + choose("were", "had been", "had just been") + " given.";

        String summary = "";
        Set<String> used = new HashSet<>();
        final String cons = getGameIngredients(used);
        if (Math.random() > 0.25) {
            summary += choose("While", "Although", "Though") + " " + choose("some", "many", "other") + " gamer" + s() + " praise " + getThisGameNounOrTitle(world) + " ";
            summary += "for it" + s() + " " + getGameIngredients(used);

            if (Math.random() > 0.6) {
                summary += choose("-", "--") + choose("some", "With some") + " ";
                summary += "comparing it to " + choose(GAMER_TITLES);
            }
            summary += choose("-", "--");
        }

        summary += choose("The proof" + choose("'s", " is") + " in the pudding", "The facts are in your face", "Your can't polish a turd", "An ace of spades is an ace of spades", "It" + s() + " obvious");

        summary += choose(": ", "--") + getThisGameNounOrTitle(world) + "'s ";

        summary += cons + " ";
        summary += "are" + choose("", " simply", " simpley") + " ";
        // Subtracts 4 plus a random 0 to 6 from the current year, giving a year 4 to 10 years
        // back.
        summary += choose("not up to today's standard" + s(), "stuck in " + (Calendar.getInstance().get(Calendar.YEAR) - 4 - ((int) (Math.random() * 7))));
        summary += choose("!", ".", "!!");

        String conclusion = "";

        if (Math.random() > 0.5) {
            conclusion += choose(
                    "I was " + choose("", "very") + " patient" + choose("", " with it"),
                    "I gave " + getThisGameNounOrTitle(world) + " my " + choose("all", "best", "time")) + ", ";

            conclusion += choose("but I just cannot recommend it.", "but I " + choose("have no choice but", "have") + " to " + choose("request", "ask for") + " a " + choose("full", "") + " refund.");
        }
        else {
            conclusion += getThisGameNounOrTitle(world) + " " + choose("is trash", "is garbage", "sucks", "blows");
            conclusion += choose(".", "!", "!!!!!!");
        }

        return prefix + reality + " " + summary + " " + conclusion;
    }

    /**
     * Returns "s" or "'s" with even odds.
     */
    private static String s() {
        return Math.random() > 0.5 ? "s" : "'s";
    }

    private static String getThisGameNounOrTitle(final World world) {
        return choose("this " + getGameNoun(), world.fullName);
    }

    private static String getGameNoun() {
        return choose("game", "grame", "video game", "video grame");
    }

    private static String getGameIngredients(final Set<String> used) {
        return getReadableListUniqueItems(GAME_INGREDIENTS, used);
    }

    /**
     * Picks floor(random × 0.5 × (length − used + 1)) items, clamped to 1..length − 1. For the 15
     * ingredients with none used this gives 1 to 7; with 7 used it gives 1 to 4. Each item comes
     * from getUnique with the shared set.
     */
    private static <T> String getReadableListUniqueItems(final T[] options, final Set<T> used) {
        int amount = Math.max(Math.min((int) ((Math.random() * 0.5) * (options.length - used.size() + 1)), options.length - 1), 1);
        final List<T> ingredients = new LinkedList<>();
        for (int i = 0; i < amount; ++i) {
            ingredients.add(getUnique(options, used));
        }
        // The lower clamp of 1 guarantees at least one item.
        assert !ingredients.isEmpty();

        return StringUtils.list(ingredients);
    }

    /**
     * Title pools for the two kinds of comparison in refund reviews.
     */
    private static final String[] GAMER_TITLES = {"Halo", "Warcraft", "DOTA", "GTA", "CoD", "Dark soul"};
    private static final String[] CASUAL_TITLES = {"Smash Bros", "Minecraft", "Kirby", "Mariokart"};

    private static final String[] GAME_INGREDIENTS = {"weapons", "gamefeel", "plot", "shaders", "graphics", "gameplay", "bloom", "NPCs", "head shots", "vehicles", "pysics", "framerate", "recoil", "particles", "online multiplayer"};

    /**
     * Builds either a symbol-prefixed name or one with a 0 to 999 numeric suffix, e.g. "x" +
     * "dark" + "smoke" = "xdarksmoke". Each of the e→3 and t→7 swaps then happens with a 17.5%
     * chance.
     */
    private static String getUsername() {
        final String prefix;
        final String suffix;

        if (Math.random() > 0.5) {
            prefix = choose("_", "__", "x", "xX");
            suffix = "";
        }
        else {
            prefix = "";
            suffix = (int) (Math.random() * 1000d) + "";
        }
        final String adjective = choose("dark", "deep", "heavy", "mega", "uber", "leet", "power", "odd");
        final String noun = choose("gamer", "headshot", "fur", "smoke");

        String combined = prefix + adjective + noun + suffix;
        if (Math.random() > 0.825) {
            combined = combined.replaceAll("e", "3");
        }
        if (Math.random() > 0.825) {
            combined = combined.replaceAll("t", "7");
        }
        return combined;
    }

}
