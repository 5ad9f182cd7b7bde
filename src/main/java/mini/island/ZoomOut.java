/*
 * Provides a zoom-out button that is live only while the island grid is viewing a cell and is not
 * inactive. Hovering eases the button's size up by a quarter and plays a sound when the pointer
 * first enters. Clicking calls the viewed cell's leaveEvent and then clears the grid's viewing.
 */
package mini.island;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class ZoomOut extends MinEntity implements Clickable {

    private final Rectangle2D.Double mask;

    public ZoomOut(InstanceList list, V2D pos)
    {
        super(list, pos);
        mask = new Rectangle2D.Double(pos.x() - 48, pos.y() - 48, 96, 96);
        setDepth(-20);
    }

    @Override
    public Rectangle2D.Double getMask() {
        return mask;
    }

    private float scale = 1f;

    @Override
    public void step() {
        // Eases toward 1.25 while hovered and toward 1 otherwise, so the drawn scale moves between
        // .35 and .4375.
        scale = Calc.approachDiv(scale, moused ? 1.25f : 1f, 3f);
// moused is cleared every step and set again by mousedEvent. prevMoused therefore tells whether
// the pointer was already over the button last step.
prevMoused = moused;
moused = false;

    }

    private final Sprite sprite = new Sprite("zoom");

        private boolean prevMoused, moused;

    @Override
    public void render() {
        if (active()) {
            final float s = .35f * scale;
            sprite.render(0, pos.x(), pos.y(), s,s, 0, ColorF.WHITE);
        }
    }

    @Override
    public void mousedEvent() {
        if (active()) {
            // The hover sound plays only on entry, not on every hovered step.
            if (! prevMoused) {
                Sound.playPitched("zoomover");
            }
        moused = true;}

    }

    private boolean active()
    {
        if (Island.me.grid.inactive > 0 || Island.me.grid.viewing == null) { return false; }
        return true;
    }

    @Override
    public void clickedEvent(Mouse m) {
        if (active()) {
            Island.me.grid.viewing.leaveEvent();
            Sound.playPitched("zoomout");
            Island.me.grid.viewing = null;
        }
    }
}
