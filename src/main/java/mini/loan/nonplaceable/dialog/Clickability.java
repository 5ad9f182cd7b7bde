/*
 * Lets a caller decide at click time whether a button accepts clicks.
 */
package mini.loan.nonplaceable.dialog;

public interface Clickability {
    boolean isClickable();
}
