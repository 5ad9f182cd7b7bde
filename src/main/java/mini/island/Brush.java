/*
 * A grid cell holding six shakeable bushes in two rows of three, with only the one at (370, 180)
 * hiding an item (GLASSES). Before its entities are drawn, renderPreImpl draws a rotating ring of
 * ten sprites near the bottom of the cell. A click on a bush plays a sound and starts a horizontal
 * jitter that fades each step. If the bush still holds its item, the click also spawns a
 * PlacedItem above it, and that happens once per bush.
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

public class Brush extends Cell {

    public Brush(InstanceList list, java.awt.geom.Rectangle2D.Double mask) {
        super(list, mask);
        new Bush(this.list, new V2D(90, 180), null);
        new Bush(this.list, new V2D(230, 180), null);
        new Bush(this.list, new V2D(370, 180), Item.GLASSES);
        new Bush(this.list, new V2D(90, 365), null);
        new Bush(this.list, new V2D(230, 365), null);
        new Bush(this.list, new V2D(370, 365), null);
    }

    @Override
    public void renderPreImpl() {

        final MatrixStack mv = BogusCore.egl.modelviewMatrix();

        mv.push();

        mv.translated(0, 470, 0);
        mv.scalef(0.7f, 0.7f, 1);

        // The ten steps of 0.628 cover 6.28 in total, so the copies are spread evenly around the
        // ring. The animation term turns the whole ring slowly over time.
        for (int i = 0; i < 10; i++) {
            float dir = i * 0.628f + Island.me.animation / 39.0f;
            dick.render(0, Calc.dirX(15, dir), Calc.dirY(15, dir), 1, 1, dir);
        }

        mv.pop();

    }

    private final Sprite dick = new Sprite("dick", Compass.WEST);
    private final Sprite bush = new Sprite("bush", Compass.SOUTH);

    class Bush extends MinEntity implements Clickable {

        public Bush(InstanceList list, V2D pos, Item held) {
            super(list, pos);
            this.held = held;
            // The mask is 127.5 wide and centred on pos.x. Vertically it runs from 115.5 above
            // pos.y to 15 below it, since 130.5 - 115.5 = 15.
            mask = new Rectangle2D.Double(pos.x() - 127.5f / 2, pos.y() - 115.5, 127.5f, 130.5f);
        }
        private static final float scale = 0.75f;
        private float intensity = 0;
        private final Rectangle2D.Double mask;
        private Item held;

        @Override
        public void step() {
            // The shake fades by 10% per step. After a click it runs 1, 0.9, 0.81 and so on, and
            // render multiplies it by 8 to get the jitter range in pixels.
            intensity *= 0.9f;
        }

        @Override
        public Rectangle2D.Double getMask() {
            return mask;
        }

        @Override
        public void mousedEvent() {
        }

        @Override
        public void render() {
            final float x = 1 + Calc.fastSin(Island.me.animation / 4f + (float)pos.x()) * 0.025f;
            final float y = 1 + Calc.fastSin(Island.me.animation / 5.1f + (float)pos.y()) * 0.025f;
            BogusCore.egl.disableTexture(0);            
            BogusCore.egl.setColor(Island.BLUE2);
            Shape.drawEllipse((float)pos.x(), (float)pos.y(), 60 * x, 20 * y, 8);
            BogusCore.egl.setColor(ColorF.WHITE);
            bush.render(0, pos.x() + Calc.rangedRandom(intensity * 8), pos.y(), scale * y, scale * x, 0);
        }

        @Override
        public void clickedEvent(Mouse m) {
            intensity = 1;
            Sound.playPitched("shake");
            if (held != null) {
                Sound.playPitched("shakefound");
                // The item appears 155.5 above pos.y, which is 40 above the top of the mask. The
                // depth of -20 set next puts it in front of the bushes.
                final PlacedItem p = new PlacedItem(list, new V2D(pos.x(), pos.y() - 115.5 - 40), held, 64);
                p.setDepth(-20);
                // Clearing held means later clicks only shake the bush and never drop a second
                // item.
                held = null;
            }
        }
    }
}
