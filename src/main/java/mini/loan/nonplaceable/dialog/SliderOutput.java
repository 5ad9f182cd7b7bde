/*
 * Callback that receives a slider's mapped value at creation and on each dragged step.
 */
package mini.loan.nonplaceable.dialog;

interface SliderOutput {
	void use(double val);
}
