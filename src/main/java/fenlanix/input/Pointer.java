/*
 * Input-independent pointer: a position plus, for each of the primary and secondary buttons, its
 * one-frame transition and held state.
 */
package fenlanix.input;

import owg.util.euclidian.V2D;

public interface Pointer {

    V2D getPosition();

    ButtonEdgeState getEdgeState(PointerButton button);

    ButtonState getState(PointerButton button);
}
