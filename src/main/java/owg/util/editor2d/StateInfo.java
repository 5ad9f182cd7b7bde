/*
 * An undo-list operation that holds a snapshot of the selected indices and restores it through
 * setSelectedIndices when applied, passing false as the flag.
 */
package owg.util.editor2d;

import java.util.LinkedHashSet;

import owg.util.editor2d.operations.Operation;

public class StateInfo extends Operation {
		
	LinkedHashSet<Integer> selectedIndices;
	
	public StateInfo(LinkedHashSet<Integer> selectedIndices) {
		// The set is copied, so later changes to the caller's set do not alter the snapshot.
		this.selectedIndices = new LinkedHashSet<>(selectedIndices);
	}
	
	@Override
	public void apply(Editor2D e) {
		e.setSelectedIndices(selectedIndices, false);
	}
	
	@Override
	public String toString() {
		return selectedIndices.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof StateInfo) {
			return compareSet(((StateInfo) o).selectedIndices);
		}
		return false;
	}
	
	public boolean compareSet(LinkedHashSet<Integer> indices) {
		// Set equality ignores order, so {1, 2} and {2, 1} compare equal.
		if (indices == null || !indices.equals(selectedIndices)) {
			return false;
		}
		return true;
	}
}
