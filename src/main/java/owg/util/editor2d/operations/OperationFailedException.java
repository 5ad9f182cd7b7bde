/*
 * Checked exception thrown when an editor operation cannot be applied, carrying a message, a
 * cause, or both.
 */
package owg.util.editor2d.operations;

public class OperationFailedException extends Exception {
	
	private static final long serialVersionUID = 6655949681564048834L;

	public OperationFailedException(Exception cause) {
		super(cause);
	}

	public OperationFailedException(String string) {
		super(string);
	}
	public OperationFailedException(String string, Exception e) {
		super(string, e);
	}

}
