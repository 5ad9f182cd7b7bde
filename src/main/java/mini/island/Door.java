/*
 * A grid cell whose door has four heart-shaped holes around it. Each hole takes exactly one HEART
 * from the cursor and never gives it back. Filling a hole tells the Dor, which checks all four
 * holes. Once every hole is filled it creates a Bom explosion. The explosion plays through its
 * frames and creates a YouWin once it gets far enough.
 */
package mini.island;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class Door extends Cell {

    public Door(InstanceList list, java.awt.geom.Rectangle2D.Double mask) {
        super(list, mask);

        new Dor(this.list, new V2D(232, 240));

    }
    private final Sprite hole = new Sprite("hearthole");
    private final Sprite heart = new Sprite("heart");

    class Hole extends MinEntity implements Clickable, Holder {

        private static final float scale = 0.8f;

        public Hole(InstanceList list, V2D pos, Dor dor) {
            super(list, pos);
            // The mask is a square of 102.4 (0.8 * 128) centred on pos, matching the scaled
            // sprite.
            mask = new Rectangle2D.Double(pos.x() - scale * 64,
                    pos.y() - scale * 64, scale * 128, scale * 128);
            this.dor = dor;
            this.setDepth(-1);

        }
        private final Dor dor;
        private final java.awt.geom.Rectangle2D.Double mask;

        @Override
        public Rectangle2D.Double getMask() {
            return mask;
        }

        @Override
        public void addItemImpl(Item i) {
            filled = true;
            dor.filled();
        }

        @Override
        public void removeItem() {
        }

        @Override
        public Item getItem() {
            // Returning null here keeps clickStep from ever giving the heart back to the cursor.
            return null;
        }

        @Override
        public boolean willReceiveItem(Holder source, Item i) {
            // Only a HEART is accepted, and only while the hole is empty, so each hole is filled
            // at most once.
            if (!filled && i == Item.HEART) {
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
        public boolean filled;

        @Override
        public void render() {
            (filled ? heart : hole).render(0, pos.x(), pos.y(), scale, scale, 0);
        }
    }

    class Bom extends MinEntity {

        private final Sprite explosion = new Sprite("explosion");

        public Bom(InstanceList list) {
            super(list, new V2D(232, 235));
            this.setDepth(-10);
            Sound.playPitched("explosion");
        }
        private float subimage = 0;

        @Override
        public void step() {
            // At 0.7 frames per step, subimage first goes past 25 on the 36th step (36 * 0.7 =
            // 25.2). From that step on, step creates a YouWin.
            subimage += 0.7f;
            if (subimage > 25) {
                new YouWin();
            }
        }

        @Override
        public void render() {
            explosion.render(subimage, pos.x(), pos.y(), 55 / 8f, 55 / 8f, 0);
        }
    }

    class Dor extends MinEntity {

        public Dor(InstanceList list, V2D pos) {
            super(list, pos);
            // All four holes join the same list as the Dor and keep a reference back to it, which
            // is how filled() is called.
            holes.add(new Hole(list, new V2D(120, 160), this));
            holes.add(new Hole(list, new V2D(120, 310), this));
            holes.add(new Hole(list, new V2D(340, 160), this));
            holes.add(new Hole(list, new V2D(340, 310), this));
        }
        private ArrayList<Hole> holes = new ArrayList<>();

        /**
         * This is called whenever a hole is filled. It returns as soon as it finds any unfilled
         * hole, so the explosion is created only when the fourth hole is filled.
         */
        public void filled() {
            for (Hole h : holes) {
                if (!h.filled) {
                    return;
                }
            }
            new Bom(list);

        }
        private final Sprite door = new Sprite("door", Compass.WEST);
        private final Sprite graph = new Sprite("graph", Compass.NORTH);

        @SuppressWarnings("ConstantConditions")
        @Override
        public void render() {

            final MatrixStack mv = BogusCore.egl.modelviewMatrix();

            mv.push();

            mv.translated(pos.x(), pos.y(), 0);
            mv.scalef(1.5f, 1.5f, 1);
            // Four graph sprites bob around the door on separate sine periods. The first two are
            // placed above and below and flipped vertically against each other. The other two are
            // turned ±1.5 and flipped horizontally to the left and right.
            graph.render(0, 0, -50f + Calc.fastSin(Island.me.animation / 7f) * 8, 1, -0.5f, 0);
            graph.render(0, 0, 50f + Calc.fastSin(Island.me.animation / 7.5f) * 8, 1, 0.5f, 0);
            graph.render(0, -50f + Calc.fastSin(Island.me.animation / 8f) * 8, 0, -0.5f, 1, 1.5f);
            graph.render(0, 50f + Calc.fastSin(Island.me.animation / 8.5f) * 8, 0, 0.5f, 1, -1.5f);

            door.render(0, 0, 0, 1, 1, 0);
            // The door sprite is drawn twice, the second time with x-scale -1, to form two
            // mirrored halves.
            door.render(0, 0, 0, -1, 1, 0);

            mv.pop();
        }
    }
}
