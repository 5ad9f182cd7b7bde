/*
 * Turns a slider's mapped value into the label drawn on it.
 */
package mini.loan.nonplaceable.dialog;

interface SliderString {
	String string(double val);
}
