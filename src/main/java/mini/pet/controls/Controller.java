/*
 * Defines an input device: one-shot confirm, cancel, forward and backward actions, a per-frame
 * step, rendering of the device, held-button state and a learn texture name.
 */
package mini.pet.controls;

import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.MatrixStack;

public interface Controller extends Disposable {
	boolean confirm();
	boolean cancel();
	boolean forward();
	boolean backward();
	void step();
	void onDisplayableChanged();
	void render(MatrixStack mv, boolean active);
	boolean deviceConfirmHeld();
	boolean deviceCancelHeld();
	String learnTextureName();
}
