/*
 * Carries the next screen out of any Displayable call; whoever catches it calls attach() to reset
 * the target unless told not to, attach it, and take it as the new current screen.
 */
package mini.pet.displayable;

import mini.pet.displayable.menu.Menu;

public class DisplayableChangedException extends RuntimeException {

    private static final long serialVersionUID = -5411795778906258150L;

    /**
     * Ready-made actions: TO_IDLE switches to Menu.popToIdle()'s result with a reset, BACK to the
     * popped top of Menu.menuStack without one.
     */
    public static final Runnable TO_IDLE = () -> {
        throw new DisplayableChangedException(Menu.popToIdle());
    }, BACK = () -> {
        throw new DisplayableChangedException(Menu.menuStack.pop(), false);
    };

    private final Displayable displayable;
    private final boolean resetBeforeAttach;

    public DisplayableChangedException(final Displayable displayable) {
        this(displayable, true);
    }

    public DisplayableChangedException(final Displayable displayable, final boolean resetBeforeAttach) {
        this.displayable = displayable;
        this.resetBeforeAttach = resetBeforeAttach;
    }

    public Displayable attach() {
        if (resetBeforeAttach) {
            displayable.reset();
        }
        displayable.attach();
        return displayable;
    }

}
