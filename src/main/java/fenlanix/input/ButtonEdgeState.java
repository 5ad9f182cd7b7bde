/*
 * One-frame transition of a pointer button: pressed this frame, released this frame, or neither.
 */
package fenlanix.input;

public enum ButtonEdgeState {
    JUST_WENT_DOWN,
    JUST_WENT_UP,
    NONE
}
