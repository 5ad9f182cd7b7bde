/*
 * A grid cell pairing a cloud with a pail. The Cloud keeps a reference to the Pail it feeds. Each
 * click on the cloud plays a rain sound, makes the cloud shake and shows falling rain. It also
 * adds a DROPLET to the pail, but only while the pail has fewer than five. The pail hops whenever
 * an item is added or taken and shows one extra sprite frame per droplet. Mouse clicks on the pail
 * itself go through the Holder handling in ClickableEntityGroup.clickStep, so droplets can be
 * taken out with the cursor.
 */
package mini.island;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Bucket extends Cell {

    public Bucket(InstanceList list, java.awt.geom.Rectangle2D.Double mask) {
        super(list, mask);

        // The pail is created first so the cloud can be given a reference to it.
        final Pail p = new Pail(this.list, new V2D(255, 410));
        new Cloud(this.list, new V2D(255, 110), p);
    }

    class Cloud extends MinEntity implements Clickable {

        public Cloud(InstanceList list, V2D pos, Pail target) {
            super(list, pos);
            this.setDepth(1);
            mask = new Rectangle2D.Double(pos.x() - 128, pos.y() - 76, 256, 152);
            this.target = target;
        }
        private float toScale = 1;
        private float scale = 1;
        private float intensity = 0;
        private final Rectangle2D.Double mask;
        private final Pail target;

        @Override
        public Rectangle2D.Double getMask() {
            return mask;
        }

        @Override
        public void step() {
            // toScale is reset to 1 at the end of every step. The cloud therefore only eases
            // toward 1.1 while mousedEvent keeps setting it between steps, and it shrinks back
            // once hovering stops.
            scale = Calc.approachDiv(scale, toScale, 5);
            intensity = Calc.approachDiv(intensity, 0, 10);
            toScale = 1.0f;
        }

        @Override
        public void mousedEvent() {
            toScale = 1.1f;
        }

        @Override
        public void clickedEvent(Mouse m) {
            Sound.playPitched("rain");
            // Rain is drawn only while intensity is above 1. Intensity decays by approachDiv
            // toward 0, so each click shows a short burst of rain and a shake that fades.
            intensity = 4;
            // The pail is asked first, so clicks after the fifth droplet still rain and shake but
            // add nothing. Null is passed as the source because the droplet comes from no holder.
            if (target.willReceiveItem(null, Item.DROPLET)) {
                target.addItem(Item.DROPLET);
            }
        }
        private final Sprite cloud = new Sprite("cloud");
        private final Sprite dino = new Sprite("dino");
        private final Tex rain = TextureLib.tex("rain");

        @Override
        public void render() {



            final float sin = Calc.fastSin(Island.me.animation / 4f);
            BogusCore.egl.setColor(Island.BLUE);
            Shape.drawLine(-20, 400 / 2, 400 / 2, -20, 50 + Calc.fastSin(Island.me.animation / 6f) * 5);
            BogusCore.egl.setColor(Island.BLUE2);
            Shape.drawLine(-20, 400 / 4, 400 / 4, -20, 50 + Calc.fastSin(Island.me.animation / 7f) * 5);
            Shape.drawLine(-20, 400 / 4 * 3, 400 / 4 * 3, -20, 50 + Calc.fastSin(Island.me.animation / 8f) * 5);
            BogusCore.egl.setColor(ColorF.BOGUSBLUE);
            // The ellipse sits 288 below the cloud (72 * 4). With the cloud at y = 110 that puts
            // it at 398, just above the pail's base at 410. Its size pulses with the same sine
            // that bobs the cloud.
            Shape.drawEllipse((float)pos.x(), (float)pos.y() + 72 * 4, 90 + sin * 8, 32 + sin * 4, 10);
            BogusCore.egl.setColor(ColorF.WHITE);
            BogusCore.egl.setBlendMode(BlendMode.NORMAL);

            final float s = Calc.fastCos(Island.me.animation / 5f);
            dino.render(0, 60 - s * 10, 400 + Island.me.bounce.y(0), 0.5f, 0.5f, -0.2f + s *0.1f);            
            if (intensity > 1) {
                BogusCore.egl.enableTexture2D(rain, 0);
                BogusCore.egl.modelviewMatrix().push();
                // The rain quad is 128 by 165 and starts 64 left of the cloud's centre and 30
                // below it. Moving the texture matrix by the animation counter scrolls the rain
                // texture down the quad over time.
                BogusCore.egl.modelviewMatrix().translated(pos.x() - 64, pos.y() + 30, 1);
                BogusCore.egl.modelviewMatrix().scalef(128, 165, 1);
                BogusCore.egl.textureMatrix().push();
                BogusCore.egl.textureMatrix().translated(0, -Island.me.animation / 2.75f, 0);
                BogusCore.egl.textureMatrix().scalef(rain.xMult * 1.5f, rain.yMult * 2.0f, 1);
                BogusCore.egl.nwSquare.render();
                // The matrices are popped in the reverse order they were pushed, so both stacks
                // are left as they were found.
                BogusCore.egl.textureMatrix().pop();
                BogusCore.egl.modelviewMatrix().pop();
            }
            // The random offset in each axis is bounded by intensity, so the shake dies out as
            // intensity decays.
            cloud.render(0, pos.x() + Calc.rangedRandom(intensity), pos.y() + Calc.rangedRandom(intensity) + sin * 4, scale, scale, 0);            
            // The blend mode is set back to NORMAL_PRE at the end, which Pail.render also does
            // after drawing.
            BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
        }
    }

    class Pail extends MinEntity implements Holder, Clickable {

        private final Sprite bucket = new Sprite("bucket", Compass.SOUTH);

        public Pail(InstanceList list, V2D pos) {
            super(list, pos);
            // The mask is a 128 square centred horizontally on pos and lying entirely above it, so
            // pos marks the bottom centre of the bucket.
            mask = new Rectangle2D.Double(pos.x() - 128 / 2, pos.y() - 128, 128, 128);
        }

        @Override
        public void render() {
            BogusCore.egl.setBlendMode(BlendMode.NORMAL);
            BogusCore.egl.setColor(ColorF.WHITE);

            BogusCore.egl.modelviewMatrix().push();
            BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y() + addY, 0);
            bucket.render(0, 0, 0);
            // Frame 0 is the empty bucket. Frames 1 to n are drawn on top, one per held droplet,
            // capped at 5 to match the limit in willReceiveItem.
            if (items.size() > 0) {
                final int n = Math.min(items.size(), 5);
                for (int i = 0; i < n; i++) {
                    bucket.render(i + 1, 0, 0);
                }
            }
            BogusCore.egl.modelviewMatrix().pop();
            BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
        }
        private final Rectangle2D.Double mask;

        @Override
        public Rectangle2D.Double getMask() {
            return mask;
        }
        private float addY = 0;
        private float vsp = 0;
        private ArrayList<Item> items = new ArrayList<>();

        /**
         * This is a small hop. A negative vsp moves the bucket up, and 3.1 is added each step as
         * gravity. The hop ends when the bucket is falling and has reached its rest height again.
         * From vsp = -8, addY runs -8, -12.9, -14.7, -13.4, -9.0, -1.5 and then 9.1, which snaps
         * it back to 0 on the seventh step.
         */
        @Override
        public void step() {
            if (vsp != 0) {
                addY += vsp;
                vsp += 3.1;
            }
            if (vsp > 0) {
                if (addY >= 0) {
                    vsp = 0;
                    addY = 0;
                }
            }
        }

        @Override
        public void addItemImpl(Item i) {
            vsp = -8;
            addY = 0;
            items.add(i);
        }

        @Override
        public void removeItem() {
            // Removing an item gives a slightly higher hop than adding one (-9 against -8). addY
            // is reset to 0 so a new hop starts from rest even if one is still running.
            vsp = -9;
            addY = 0;
            if (items.size() > 0) {
                // The items act as a queue: getItem returns the oldest droplet, and removeItem
                // takes that same one out.
                items.remove(0);
            }
        }

        @Override
        public Item getItem() {
            return items.size() > 0 ? items.get(0) : null;
        }

        @Override
        public boolean willReceiveItem(Holder source, Item i) {
            if (i == Item.DROPLET && items.size() < 5) {
                return true;
            }
            return false;
        }

        @Override
        public void mousedEvent() {
        }

        @Override
        public void clickedEvent(Mouse m) {
        }
    }
}
