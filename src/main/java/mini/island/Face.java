/*
 * A clickable face that grows slightly while hovered and squashes when clicked. Each click plays a
 * sound and steps the sprite frame down through 2, 1, 0 and back to 2. It takes part in the Holder
 * protocol but holds nothing and accepts nothing. Clicks on it therefore always reach clickedEvent
 * in ClickableEntityGroup.clickStep.
 */
package mini.island;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Face extends MinEntity implements Clickable, Holder {

    public Face(InstanceList list, V2D pos) {
        super(list, pos);
        // The mask is 256 by 232 and centred on pos. 232/256 = 0.90625, the same ratio applied to
        // the sprite's y-scale in render.
        mask = new Rectangle2D.Double(pos.x() - 128, pos.y() - 116, 256, 232);
    }
    private final Rectangle2D.Double mask;
    private final Sprite bogus = new Sprite("bogus");
    private int subimage = 2;

    @Override
    public void render() {
        BogusCore.egl.setColor(ColorF.WHITE);
        bogus.render(subimage, pos.x() + Calc.fastSin(Island.me.animation / 20f) * 3, pos.y() +
                Calc.fastSin(Island.me.animation / 25f) * 4, scale, 0.90625f * scale, 0);
    }

    @Override
    public Rectangle2D.Double getMask() {
        return mask;
    }

    @Override
    public void addItemImpl(Item i) {
    }

    @Override
    public void removeItem() {
    }

    @Override
    public Item getItem() {
        return null;
    }

    @Override
    public boolean willReceiveItem(Holder source, Item i) {
        return false;
    }
    private float scale = 1.0f;
    private boolean moused = false;

    @Override
    public void step() {
        // The scale eases toward 1.075 while hovered, or else toward 1. moused is cleared every
        // step, so hovering only counts if mousedEvent is called again before the next step.
        scale = (float) Calc.approachDiv(scale, moused ? 1.075f : 1.0f, 2.5);
        moused = false;
    }

    @Override
    public void mousedEvent() {
        moused = true;

    }

    @Override
    public void clickedEvent(Mouse m) {
        Sound.playPitched("chickadone");
        // The scale drops to 0.75 at once, and step then eases it back up, giving a squash and
        // rebound.
        scale = 0.75f;
        subimage--;
        if (subimage < 0) {
            subimage = 2;
        }
    }
}
