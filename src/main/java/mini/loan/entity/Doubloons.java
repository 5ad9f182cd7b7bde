/*
 * Hidden coin pickup. Once clickable, it draws the doubloons sprite at half scale. A click adds 50
 * money with that sprite as the source, counts the 50 as miscellaneous income, plays a pitched
 * treasure sound and shows a message.
 */
package mini.loan.entity;

import fenlanix.deprecated.Sound;

import java.awt.geom.Rectangle2D;

import mini.loan.LoanGame;
import mini.loan.SpriteMessageable;
import mini.loan.nonplaceable.AvailableAfterClickableEntity;
import mini.loan.nonplaceable.ClickableEntity;
import mini.loan.nonplaceable.dialog.MessageDialog;

import owg.util.euclidian.V2D;

public class Doubloons extends AvailableAfterClickableEntity {

    public Doubloons(final V2D pos) {
        // The hit box is 64 by 32 and centred on the position.
        super(pos, new Rectangle2D.Double(pos.x() - 32.0, pos.y() - 16.0, 64.0, 32.0), false, null);
    }

    @Override
    public void clickedImpl() {
        final LoanGame l = LoanGame.instance(LoanGame.class);
        final SpriteMessageable m = new SpriteMessageable(l.doubloons);
        l.addMoney(m, 50);
        // Kept separate from addMoney so the 50 also shows up under miscellaneous income.
        l.miscellaneous += 50;
        Sound.playPitched("treasure");
        new MessageDialog("Incredible! You found 50 doubloons!", m, () -> {});
    }

    @Override
    public void renderImpl(final ClickableEntity.Moused m) {
        final LoanGame l = LoanGame.instance(LoanGame.class);
        // Editing mode shows the coins even before they become clickable, so they can still be
        // placed.
        if (l.editor.isEditingEnabled() || isClickable()) l.doubloons.render(0, pos.x(), pos.y(), 0.5f, 0.5f, 0f);
    }

    @Override public String getTooltip() {
        return null;
    }

}
