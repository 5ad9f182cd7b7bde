/*
 * Non-clickable debitor view for the dream monitor. It passes true to the ClickableDebitor
 * constructor. The back pass calls render with the first flag set, and the front pass calls it
 * with that flag cleared.
 */
package mini.loan.entity;

import mini.loan.Debitor;
import mini.loan.nonplaceable.ClickableDebitor;
import mini.loan.nonplaceable.ClickableEntity;

class Ghast extends ClickableDebitor {

    public Ghast(final Placeholder placeholder, final Debitor debitor) {
        super(placeholder, true, debitor);
    }
    @Override public boolean isClickable() {
        return false;
    }
    @Override public void backImpl(final ClickableEntity.Moused m) {
        render(m, true, false);
    }
    @Override public void renderImpl(final ClickableEntity.Moused m) {
        render(m, false, false);
    }

}
