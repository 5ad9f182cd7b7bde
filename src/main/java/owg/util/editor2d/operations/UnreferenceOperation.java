/*
 * Undoes a ReferenceOperation by removing the object it referenced and re-referencing the target
 * recorded before it, if there was one. It reads the companion's prepared fields directly, so the
 * companion must have been prepared first; failures are wrapped in OperationFailedException.
 */
package owg.util.editor2d.operations;

import owg.util.editor2d.Editor2D;

public class UnreferenceOperation extends Operation {
	
	
	private final ReferenceOperation companion;
	
	public UnreferenceOperation(ReferenceOperation companion) {
		// Rejected here so apply can read the companion's fields without a null check.
		if (companion == null) throw new IllegalArgumentException("Companion cannot be null!");
		this.companion=companion;
	}

	@Override
	public void apply(Editor2D w) throws OperationFailedException {
		if (!wasSuccessfullyPrepared(companion)) {
			throw new OperationFailedException(this +" could not be applied because the companion operation("
		+companion+") has not been successfully prepared!");
		}
		boolean unrefereceCompleted = false;
		try {
			companion.reference.unreference(companion.referred);
			if (companion.referredRestore!=null) {
				companion.reference.reference(companion.referredRestore);
			}
			unrefereceCompleted = true;
			assert !companion.reference.contains(companion.referred): "Unreferencing "+companion.referred+" on "+
					companion.reference+" failed silently";
		} catch (Exception e) {
			//if not all of the following actions have been carried out, revert what has been done to make appear this operation never happened
			if(unrefereceCompleted) {
				if (companion.referredRestore==null)
					companion.reference.unreference(companion.referred);
				else
					companion.reference.reference(companion.referredRestore);
			}
			throw new OperationFailedException("Unreferencing failed!", e);
		}
	}
	/**
	 * Preparation is judged only by the reference field, which prepare assigns just before marking
	 * itself prepared.
	 */
	private static boolean wasSuccessfullyPrepared(ReferenceOperation operation) {
		if (operation.reference!=null) return true;
		return false;
	}

}
