/*
 * An Operation whose apply does nothing; Operation.NO_OPERATION holds one.
 */
package owg.util.editor2d.operations;

import owg.util.editor2d.Editor2D;

/**Doesn't do anything*/
public class Nop extends Operation{

	@Override
	public void apply(Editor2D w) {

	}

}
