package owg.util.editor2d;

import java.util.Arrays;

import owg.util.data.property.Property;
import owg.util.editor2d.operations.Operation;

/**
 * Fixed-size ring of parallel arrays; the index for one undo step is the same in every array.
 */
public class UndoList {
	
	protected static final int MAX_UNDO_LIST_SIZE = 512;
	
	/** Parallel array for the applicable state information*/
	protected StateInfo[] stateList = new StateInfo[MAX_UNDO_LIST_SIZE];
	
	/** List of operations that can undo the corresponding operation. */
	protected Operation[] undoList = new Operation[MAX_UNDO_LIST_SIZE];
	/** List of operations that can redo the corresponding operation. */
	protected Operation[] redoList = new Operation[MAX_UNDO_LIST_SIZE];
	@SuppressWarnings("unchecked")
	protected Property<Integer>[] undoCounts = new Property[MAX_UNDO_LIST_SIZE];
	/** Strings parallel the undo list. */
	protected String[] strings = new String[MAX_UNDO_LIST_SIZE];
	protected int position = 0;
	
	/**
	 * Drops every reference, so that old operations and properties can be garbage collected, and
	 * resets position to the start.
	 */
	public void clear() {
		Arrays.fill(stateList, null);
		Arrays.fill(undoList, null);
		Arrays.fill(redoList, null);
		Arrays.fill(undoCounts, null);
		Arrays.fill(strings, null);
		position = 0;
	}
	
}
