/*
 * Builds a scene cell whose constructor adds one interactive vase entity to the cell's instance
 * list. The vase accepts only flower items handed over by a Holder. It counts them instead of
 * storing them, and that count drives rendering: each flower is stacked above the stem, and the
 * first one also plays a sound and spawns a heart item. Every bob, pulse and spin is timed from
 * the shared Island animation counter.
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

public class Vase extends Cell {

    public Vase(InstanceList list, Rectangle2D.Double mask)
    {

        super(list, mask);

        // With this fixed position (150,330), the vase's hit mask runs from x 82.5 to 217.5 and
        // from y 138 to 330.
        new Voss(this.list, new V2D(150,330));
    }

    class Voss extends MinEntity implements Clickable, Holder
    {
        private static final float scale = .75f;
        private final Rectangle2D.Double mask;
        public Voss(InstanceList list, V2D pos)
        {
            super(list, pos);
            // The mask is computed once from pos, so it does not follow later moves. Horizontally
            // it is scaled (90 * .75 = 67.5 either side); vertically it spans the full 192 above
            // the base.
            mask = new Rectangle2D.Double(pos.x() -  90 * scale, pos.y() - 192, 180*scale, 192);
        }
        private final Sprite trump = new Sprite("trump", Compass.NORTHWEST),
                chevron = new Sprite("chevron", Compass.WEST),
                vase = new Sprite("vase", Compass.SOUTH), vasestem = new Sprite("vasestem", Compass.SOUTH),
                pedestal = new Sprite("pedestal", Compass.NORTH);
        private final Sprite flower = new Sprite("flower");

        @Override
        public void render() {
            BogusCore.egl.setColor(Island.BLUE2);
            Shape.drawLine(pos.x(), pos.y() + 140, -200, 300f + Calc.fastSin(Island.me.animation / 11f ) * 5f, 120 );
            BogusCore.egl.setColor(ColorF.WHITE);
            chevron.render(0, -80, 40, 1, 1f + Calc.fastSin(Island.me.animation / 12f) * .1f, 0);
            chevron.render(0, 368, 40, 1, 1f + Calc.fastSin(Island.me.animation / 12f) * .1f, 0);
            chevron.render(0, -80, 160, 1, 1f + Calc.fastSin((Island.me.animation + 1)/ 13f) * .1f, 0);
            MatrixStack mv = BogusCore.egl.modelviewMatrix();
            mv.push();

            // Once a flower has arrived, the divisor drops from 10 to 5, so the figure bobs twice
            // as fast with the same 5-unit swing.
            mv.translated(250, 100f + Calc.fastSin(Island.me.animation / (flowered > 0 ? 5f : 10f )) * 5, 0);
            mv.scalef(.8f, .8f ,1f);
            trump.render(0,0,0);
            if (flowered > 0) {
            flower.render(0, 92, 58, .5f, .5f, -Island.me.animation / 10);
                flower.render(0, 143, 55, .5f, .5f, Island.me.animation / 10);}
            mv.pop();
            pedestal.render(0, pos.x() + 10, pos.y() - 66);
            mv.push();
            mv.translated(pos.x(),pos.y(), 0);
            // Because abs() is added, the y scale only ever stretches upward from .75, by at most
            // .02, giving a slight breathing pulse.
            mv.scalef(scale, scale + Math.abs(Calc.fastSin(Island.me.animation / 8.5f) * .02f), 1);
            vase.render(0,0, 0);
            // Translations accumulate inside this push, so the stem and flowers are placed
            // relative to the scaled vase top.
            mv.translated(4,-236,0);
            if (flowered > 0) {
                vasestem.render(0, 0, 10);
            }
            mv.translated(0,-15,0);
            // Stack one flower per received item above the stem
            for (int i = 0; i < flowered; i++)
            {

                // The frame cycles through four variants by i % 4. The -80 translate after each
                // draw lifts the next flower, so three flowers sit at 0, -80 and -160 above the
                // stem.
                flower.render(i% 4,0,0,.8f,.8f, 0);
                mv.translated(0,-80, 0);
            }
            mv.pop();
        }

        @Override
        public Rectangle2D.Double getMask() {
            return mask;
        }

        @Override
        public void addItemImpl(Item i) {
            // Each accepted flower adds one to the stack. Only the first also plays the growth
            // sound and places a heart at (240,70), drawn at depth -20.
            flowered++;
            if (flowered == 1) {
                Sound.playPitched("grown");
                PlacedItem p = new PlacedItem(list, new V2D(240,70), Item.HEART, 128f);
            p.setDepth(-20);
            }
        }

        @Override
        public void removeItem() {

        }

        @Override
        public Item getItem() {
            // Flowers are only counted, never held, so there is no item to hand back.
            return null;
        }

        private int flowered = 0;

        @Override
        public boolean willReceiveItem(Holder source, Item i) {
            // Only flowers are accepted; the source holder is not consulted.
            if (i == Item.FLOWER) {return true;}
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
