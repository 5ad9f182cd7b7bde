/*
 * Held level of a pointer button, as opposed to the transitions in ButtonEdgeState.
 */
package fenlanix.input;

public enum ButtonState {
    UP,
    DOWN
}
