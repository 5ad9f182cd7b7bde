package owg.util.editor2d.operations;

import owg.util.editor2d.Editor2D;

/**An operation applies some operation to an Editor2D.
 * */
public abstract class Operation {
	
	/**
	 * Shared stateless instance used where an operation is required but nothing should change.
	 */
	public static final Operation NO_OPERATION = new Nop();
	
	/**Applies the operation
	 * @param w the editor to apply to
	 * @throws OperationFailedException if a problem arises
	 */
	public abstract void apply(Editor2D w) throws OperationFailedException;
	
	
	
}
