/*
 * Desk tray that is always clickable and opens a Report dialog on click. It is drawn from the
 * files sprite at the given scale and is lifted by the mouse state's ordinal.
 */
package mini.loan.entity;

import fenlanix.deprecated.Sprite;

import java.awt.geom.Rectangle2D;

import mini.loan.nonplaceable.ClickableEntity;
import mini.loan.nonplaceable.dialog.Report;

import owg.util.euclidian.V2D;

public class FileTray extends ClickableEntity {

    private final float scale;

    public FileTray(final V2D pos, final float scale) {
        // The hit box is a square of 256 times scale, centred on the position; at scale 0.5 it is
        // 128 pixels wide.
        super(pos, new Rectangle2D.Double(pos.x() - scale * 128.0f, pos.y() - scale * 128.0f, scale * 256.0f, scale * 256.0f), false, null);
        // Negative depth sets its draw order relative to other entities.
        setDepth(-10);
        this.scale = scale;
    }

    private final Sprite sprite = new Sprite("files");
    @Override public String getTooltip() { return null; }

    @Override public boolean isClickable() {return true;}
    @Override public void moused() {}

    @Override public void clicked() {
        new Report();
    }
    @Override public void renderImpl(final ClickableEntity.Moused m) {
        // The sprite moves up one pixel per ordinal of the mouse state, which gives hover
        // feedback.
        sprite.render(0, pos.x(), pos.y() - m.ordinal(), scale, scale, 0f);
    }

}
