/*
 * Chooses what a CloseButton click closes: nothing, its layer, or all game stoppers.
 */
package mini.loan.nonplaceable.dialog;

enum CloseType {
    NONE, LAYER, ALL
}
