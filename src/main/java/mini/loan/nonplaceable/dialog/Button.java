/*
 * Pairs a button sprite with the action to run when that button is clicked.
 */
package mini.loan.nonplaceable.dialog;

import fenlanix.deprecated.Sprite;

import owg.util.data.Pair;

public class Button extends Pair<Sprite, Runnable> {

    private static final long serialVersionUID = 3277234742657140322L;

    public Button(final Sprite s, final Runnable r) {
        super(s, r);
    }

}
