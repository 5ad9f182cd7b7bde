package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.util.Locale;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.operations.OperationFailedException;
import owg.util.editor2d.operations.Transformation;
import owg.util.euclidian.V2D;

/**
 * Base of the modes that transform the selected objects interactively. The state of the objects
 * when the mode starts is kept as the inverse; confirming records the change as one undoable
 * step, cancelling restores the inverse. While number input is allowed, typing a number (digits,
 * '.', '-', Backspace) sets numberValue, which the mode uses instead of the mouse.
 */
public abstract class TransformationMode extends Mode {
	
	/** The selected indices when the mode started, in selection order. */
	protected final int[] affectedIndices;
	/** The objects' state when the mode started; data i belongs to affectedIndices[i]. */
	protected final Transformation inverse;
	/** The pivot object, or null when nothing is selected. */
	protected final Placeable2D pivot;
	/**
	 * The pivot setting at the start of the mode.
	 */
	protected final Editor2D.Pivot pivotMode;
	/** The typed number, or null when none is typed. */
	protected Double numberValue = null;
	private final StringBuilder numberInput = new StringBuilder();
	private final String startMessage;
	
	protected TransformationMode(Editor2D e, String message) {
		super(e);
		// The selection is copied once, so later selection changes do not alter which objects are
		// transformed or undone.
		Integer[] selected = e.selectedIndices.toArray(new Integer[e.selectedIndices.size()]);
		affectedIndices = new int[selected.length];
		for (int i = 0; i < selected.length; i++) {
			affectedIndices[i] = selected[i];
		}
		// Snapshot taken before any change. Cancel restores it, and it is the undo step on
		// confirm.
		inverse = new Transformation(e, selected, true);
		pivot = e.getPivotObject();
		pivotMode = e.settings.pivot.get();
		startMessage = message;
		e.editorUI().message(message);
	}
	
	/** Handles keys other than number input. */
	protected abstract void key2(KeyEvent e);
	
	/** Called after the typed number has changed; numberValue may now be null. */
	protected abstract void numberInputChanged(KeyEvent e);
	
	protected abstract boolean numberInputAllowed();
	
	/** @return The description of the transformation, used for the undo history. */
	protected abstract String getMessage();
	
	@Override
	public void key(KeyEvent e) {
		if (numberInputAllowed() && e.getID() == KeyEvent.KEY_PRESSED) {
			char c = e.getKeyChar();
			// A '-' is accepted only as the first character. Several '.' are accepted as typed and
			// then parse as zero.
			if ((c >= '0' && c <= '9') || c == '.' || (c == '-' && numberInput.length() == 0)) {
				numberInput.append(c);
				parseNumberInput();
				numberInputChanged(e);
				// Returning here keeps number keys from reaching key2.
				return;
			} else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && numberInput.length() > 0) {
				numberInput.setLength(numberInput.length() - 1);
				parseNumberInput();
				numberInputChanged(e);
				return;
			}
		}
		key2(e);
	}
	
	private void parseNumberInput() {
		if (numberInput.length() == 0) {
			// Empty input gives control back to the mouse.
			numberValue = null;
			return;
		}
		try {
			numberValue = Double.parseDouble(numberInput.toString());
		} catch (NumberFormatException e) {
			// Incomplete input such as "-" or "." counts as zero until more is typed.
			numberValue = 0.0;
		}
	}
	
	/** Forgets the typed number, without calling numberInputChanged. */
	protected void clearNumberInput() {
		numberInput.setLength(0);
		numberValue = null;
	}
	
	/** Shows a value, or the typed text while a number is typed. */
	protected String numericalValueString(double value) {
		if (numberValue != null) {
			return "[" + numberInput + "]";
		}
		// Locale.ROOT keeps '.' as the decimal separator whatever the default locale is, so 1.5
		// shows as "1.50".
		return String.format(Locale.ROOT, "%.2f", value);
	}
	
	/** @return The unit x axis of the object, turned by its angle in degrees if it is rotateable. */
	protected static V2D xOf(Placeable2D p) {
		double a = (p instanceof Rotateable2D) ? Math.toRadians(((Rotateable2D)p).getAngle()) : 0;
		// The sine is negated to match the flipped screen y used by Rotate. At 90 degrees the x
		// axis is (0, -1), which points up on screen.
		return new V2D(Math.cos(a), -Math.sin(a));
	}
	
	/** @return The unit y axis of the object, perpendicular to xOf. */
	protected static V2D yOf(Placeable2D p) {
		double a = (p instanceof Rotateable2D) ? Math.toRadians(((Rotateable2D)p).getAngle()) : 0;
		// At 90 degrees this gives (1, 0), still perpendicular to xOf.
		return new V2D(Math.sin(a), Math.cos(a));
	}
	
	@Override
	public void terminate(boolean cancel) {
		if (cancel) {
			try {
				inverse.apply(editor);
			} catch (OperationFailedException e) {
				// A failed restore is only printed; the mode still finishes.
				e.printStackTrace();
			}
			editor.editorUI().replaceMessage(startMessage + " Cancelled.");
		} else {
			Integer[] selected = new Integer[affectedIndices.length];
			for (int i = 0; i < selected.length; i++) {
				selected[i] = affectedIndices[i];
			}
			// Applied again on execute, so the objects get their final, non-tentative values.
			Transformation op = new Transformation(editor, selected, true);
			editor.execute(op, inverse, true, getMessage(), true, false);
		}
		// Reached on both cancel and confirm.
		editor.modeFinished();
	}
	
	@Override
	public boolean shouldUpdateHighlight() {
		return false;
	}
}
