/*
 * Pointer read directly from the global Input mouse state. The position is the raw mouse
 * coordinates, and the two pointer buttons map to mouse buttons 1 and 3. It uses no keyboard input
 * and keeps no per-step state.
 */
package fenlanix.input;

import bogus.userInput.Input;

import owg.util.euclidian.V2D;

public class BogusInputPointer implements Pointer {

    /**
     * Reused by every getPosition() call, so the returned vector is overwritten by the next call
     * and callers that keep a position must copy it.
     */
    private final V2D temp = new V2D();

    @Override
    public V2D getPosition() {
        return temp.set(Input.mouseX, Input.mouseY);
    }

    @Override
    public ButtonEdgeState getEdgeState(PointerButton pointerButton) {
        Integer mouseEventButtonId = getMouseEventButtonId(pointerButton);
        if (mouseEventButtonId == null)
            return ButtonEdgeState.NONE;

        // If the press and release checks both hold in one frame, JUST_WENT_DOWN wins because it
        // is tested first.
        if (Input.checkFrameButton(mouseEventButtonId))
            return ButtonEdgeState.JUST_WENT_DOWN;

        if (Input.checkButtonReleased(mouseEventButtonId))
            return ButtonEdgeState.JUST_WENT_UP;

        return ButtonEdgeState.NONE;
    }

    @Override
    public ButtonState getState(PointerButton pointerButton) {
        Integer mouseEventButtonId = getMouseEventButtonId(pointerButton);
        if (mouseEventButtonId == null)
            return ButtonState.UP;

        if (Input.checkButton(mouseEventButtonId))
            return ButtonState.DOWN;

        return ButtonState.UP;
    }

    // Mouse button ids: 1 is the left button, 3 the right button
    private static Integer getMouseEventButtonId(PointerButton pointerButton) {
        // Any button not listed gives null, which the callers turn into NONE or UP.
        switch (pointerButton) {
            case PRIMARY:
                return 1;
            case SECONDARY:
                return 3;
        }

        return null;
    }
}
