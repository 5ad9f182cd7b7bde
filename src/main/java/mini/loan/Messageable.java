/*
 * Something drawn as an icon beside message text, with its size.
 */
package mini.loan;

import owg.util.euclidian.MatrixStack;

public interface Messageable {
	public void messageRender(MatrixStack mv);
	public int getWidth();
	public int getHeight();
}
