/*
 * Implemented by objects that draw their own shadow with a given modelview stack.
 */
package mini.gallery;

import owg.util.euclidian.MatrixStack;

public interface Shadowed {
	void shadow(MatrixStack mv);
}
