/*
 * A grid cell that hosts a frog which croaks on a random timer or when clicked, accepts flies, and
 * grows a textured column for each fly eaten. The Frog constructor only adds one FlyEater to the
 * shared instance list. That inner entity owns the timer and the four-phase croak animation driven
 * from step. It also does the rendering, and its Holder side counts feedings and spawns a heart on
 * the tenth.
 */
package mini.island;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Frog extends Cell {

    public Frog(InstanceList list, Rectangle2D.Double mask) {
        super(list, mask);

        new FlyEater(this.list, new V2D(230d, 330d), this);
    }

    public class FlyEater extends MinEntity implements Clickable, Holder {

        private final Frog cell;
        private final Rectangle2D.Double mask;

        public FlyEater(InstanceList list, V2D pos, Frog cell) {
            super(list, pos);
            this.cell = cell;

            // The alarm re-arms after each ring with a fresh delay of 500 plus (int)
            // Calc.random(500), so croaks come at irregular intervals.
            repeatAlarm(() -> (500 + (int) Calc.random(500)), () -> ribbit());

            // The clickable area is 234 wide and 210 tall, centred horizontally on pos and ending
            // at pos.y, so at (230,330) it spans x 113 to 347 and y 120 to 330.
            this.mask = new Rectangle2D.Double(pos.x() - 117, pos.y() - 210, 234, 210);
        }

        private boolean animate = false;
        private float single = 0;
        private int phase = 0;

        public void step() {
            super.step();

            animate();
        }

        /**
         * Drives the frame value single through a rise, a dip, a rise and a fall. Phase 0 climbs
         * by 0.5 from 0 to 4 in 8 steps, phase 1 drops to 2.0 (the first value below 2.5), phase 2
         * climbs back to 4, and phase 3 falls by 0.45 until it reaches 0 or below, then stops.
         * Rendering clamps the frame to 3, so values above 3 hold the last frame.
         */
        public void animate() {
            if (animate) {
                if (phase == 0 || phase == 2) {
                    single += 0.5;

                    if (single >= 4)
                        ++phase;
                } else if (phase == 1) {
                    single -= 0.5;
                    if (single < 2.5f)
                        phase = 2;
                } else if (phase == 3) {
                    single -= 0.45;
                    if (single <= 0)
                        animate = false;
                }
            }
        }

        /**
         * Plays the sound only while Island.me.grid.viewing is this cell, but restarts the
         * animation either way, so croaks from other views stay silent.
         */
        public void ribbit() {
            if (Island.me.grid.viewing == cell)
                Sound.playPitched("ribbit");

            animate = true;
            single = 0;
            phase = 0;
        }

        @Override
        public Rectangle2D.Double getMask() {
            return mask;
        }

        @Override
        public void mousedEvent() {
        }

        @Override
        public void clickedEvent(Mouse m) {
            ribbit();
        }

        /**
         * Number of flies eaten. It also sets the column's height at 50 pixels per fly and its
         * vertical texture repeat, so at 0 the column has no height.
         */
        private int fed = 0;

        // Graphics
        private final Sprite frog = new Sprite("frog", Compass.SOUTH);
        private final Sprite grad = new Sprite("gradient");
        private final Tex eye = TextureLib.tex("eyes");

        public void render() {
            BogusCore.egl.setColor(ColorF.WHITE);
            BogusCore.egl.enableTexture2D(eye, 0);
            MatrixStack mv = BogusCore.egl.modelviewMatrix();
            mv.push();
            mv.translated(-10, -10, 0);
            mv.scalef(500, 50 * fed, 1f);
            MatrixStack t = BogusCore.egl.textureMatrix();
            t.push();
            t.translatef(0.05f * Calc.fastSin(Island.me.animation / 20f), 0.05f * Calc.fastCos(Island.me.animation / 22f), 0f);
            t.scalef(5f, fed + 0.1f * Calc.fastSin(Island.me.animation / 22f), 1f);
            BogusCore.egl.nwSquare.render();
            t.pop();
            mv.pop();

            grad.render(0, pos.x(), 480 + 5 * Calc.fastSin(Island.me.animation / 18f), 10, 10, 0.785f);
            grad.render(0, pos.x(), -20 + 5 * Calc.fastCos(Island.me.animation / 17f), 10, 10, 2.36f);

            BogusCore.egl.setColor(Island.BLUE);
            float scale = 1 + 0.01f * Calc.fastSin(Island.me.animation / 4f);
            Shape.drawEllipse((float) pos.x(), (float) pos.y() - 15, 120 * scale, 32 * scale, 8);

            BogusCore.egl.setColor(ColorF.WHITE);
            frog.render(Math.min(3, single), pos.x(), pos.y(), 0.7f, 0.75f, 0);

            // The fly request bubble is shown until fed reaches WIN.
            if (fed < WIN)
                Island.me.need(pos.x() + 80, pos.y() - 120, 0.5f, Item.FLY, 0.4f, 80 + 5 * Calc.fastSin(Island.me.animation / 5f));
        }

        private static final int WIN = 10;

        @Override
        public void addItemImpl(Item i) {
            ++fed;
            ribbit();

            // Fires once, on the tenth fly, since fed only ever increments. The heart is placed at
            // (380,100) in a 128 pixel box at depth -20.
            if (fed == 10) {
                Sound.playPitched("grown");
                PlacedItem p = new PlacedItem(list, new V2D(380, 100), Item.HEART, 128);
                p.setDepth(-20);
            }
        }

        @Override
        public void removeItem() {
        }

        @Override
        public Item getItem() {
            return null;
        }

        /**
         * Only flies are accepted. With getItem returning null and removeItem doing nothing, the
         * frog never gives anything back.
         */
        @Override
        public boolean willReceiveItem(Holder source, Item i) {
            if (i == Item.FLY)
               return true;
            else
               return false;
        }
    }
}
