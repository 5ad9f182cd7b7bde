/*
 * Hover test for masked entities: moused checks the point against getMask and calls mousedEvent as
 * a side effect.
 */
package mini.island;

import java.awt.Point;

import loc.Masked;

public interface Clickable extends Masked {

    default boolean moused(Point p) {
        if (getMask().contains(p)) {
            mousedEvent();
            return true;
        } else {
            return false;
        }
    }

    public void mousedEvent();

    public void clickedEvent(Mouse m);
}
