/*
 * A Mouseable that Mouse also notifies of presses and releases.
 */
package loc.cafe;

public interface Clickable extends Mouseable {

    void onPressed( Mouse mouse );

    /**
     * moused is false when Mouse calls this because the pointer left.
     */
    void onReleased( Mouse mouse, boolean moused );
}
