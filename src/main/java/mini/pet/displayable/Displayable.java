/*
 * Screen contract: the current Displayable gets input calls, logic ticks and redraws, and hands
 * over to another screen by throwing DisplayableChangedException carrying the target.
 */
package mini.pet.displayable;

public interface Displayable {

    public default void resetAndAttach() {
        reset();
        attach();
    }

    public void reset();

    public void attach();

    public void forward() throws DisplayableChangedException;

    public void backward() throws DisplayableChangedException;

    public void cancel() throws DisplayableChangedException;

    public void confirm() throws DisplayableChangedException;

    public void logic() throws DisplayableChangedException;

    public boolean updateDisplay();

    public void display();

    public default void throwChange() throws DisplayableChangedException {
        throwChange(true);
    }

    /**
     * Always throws; passing false keeps the target's state, such as its selection, when returning
     * to it.
     */
    public default void throwChange(final boolean reset) throws DisplayableChangedException {
        throw new DisplayableChangedException(this, reset);
    }

}
