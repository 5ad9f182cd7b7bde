/*
 * The two logical buttons a Pointer reports; each implementation maps them to its own keys or
 * mouse buttons.
 */
package fenlanix.input;

public enum PointerButton {
    PRIMARY,
    SECONDARY,
}
