/*
 * Ooze pickup that appears once timePassed reports true and is drawn at half scale in white. A
 * click plays a pitched goo sound and shows the editable text property beside the goo sprite.
 */
package mini.loan.entity;

import fenlanix.deprecated.Sound;

import java.awt.geom.Rectangle2D;

import mini.loan.LoanGame;
import mini.loan.SpriteMessageable;
import mini.loan.nonplaceable.AvailableAfterClickableEntity;
import mini.loan.nonplaceable.ClickableEntity;
import mini.loan.nonplaceable.dialog.MessageDialog;

import owg.util.data.property.Property;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Goo extends AvailableAfterClickableEntity {

    /**
     * Kept as a property so each placed instance can carry its own message; the string shown is
     * only the default.
     */
    private final Property<String> text = new Property<>("It's some kind of glimmering goo..?");

    public Goo(final V2D pos) {
        // The hit box is 64 by 32 and centred on the position, the same as Doubloons.
        super(pos, new Rectangle2D.Double(pos.x() - 32.0, pos.y() - 16.0, 64.0, 32.0), false, null);
    }

    @Override
    public void clickedImpl() {
        Sound.playPitched("goo");
        new MessageDialog(text.get(), new SpriteMessageable(LoanGame.instance(LoanGame.class).goo), ()->{});
    }

    @Override
    public void renderImpl(final ClickableEntity.Moused m) {
        final LoanGame l = LoanGame.instance(LoanGame.class);
        // Editing mode shows the ooze before its time arrives, so it can still be positioned.
        if (l.editor.isEditingEnabled() || timePassed()) l.goo.render(0, pos.x(), pos.y(), 0.5f, 0.5f, 0f, ColorF.WHITE);
    }

    @Override public String getTooltip() {
        return null;
    }

}
