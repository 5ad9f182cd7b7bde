/*
 * Scales the affected objects about the pivot position, either by the ratio of the mouse's current
 * distance from the pivot to its distance at the start, or by a typed factor. Mouse motion, Shift,
 * typed digits and the X, Y and M keys all lead to update. Update rebuilds every object's scale
 * and position from the start state kept in inverse, so earlier frames never compound. The axis
 * picks which components scale, and the ScaleMode picks whether scale, position or both change.
 */
package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.Editor2D.Axes;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.operations.Transformation;
import owg.util.euclidian.V2D;
import owg.util.opengl.EGL;

/**
 * Scales the affected objects about the pivot position by the ratio of the mouse's current
 * distance from the pivot to its distance when the mode started, or by a typed factor.
 */
public class Scale extends TransformationMode {
	
	/** What scaling changes. */
	public static enum ScaleMode {
		/** Only the objects' scale changes. */
		SCALE_ONLY,
		/** The objects' scale changes, and their positions move away from or toward the pivot. */
		SCALE_AND_MOVE,
		/** Only the positions move. */
		MOVE_ONLY
	}
	
	/** Slow mode multiplier, while Shift is held. */
	public static double SLOW_MULTIPLIER = 0.1;
	
	/**
	 * Cycled by the M key in declaration order; update reads it on every call.
	 */
	protected ScaleMode mode;
	/** VIEW scales both axes; X or LOCAL_X only x; Y or LOCAL_Y only y. */
	protected Axes axis;
	/**
	 * Falls back to the origin when the editor reports no pivot position.
	 */
	protected final V2D pivotPos;
	/**
	 * When this is zero, the mouse started on the pivot, and update keeps the factor at 1 instead
	 * of dividing by zero.
	 */
	protected final double startDistance;
	protected double factor = 1;
	
	public Scale(Editor2D e, ScaleMode mode, Axes axis) {
		super(e, "Scale...");
		this.mode = mode;
		this.axis = axis;
		V2D p = e.getPivotPos();
		pivotPos = p == null ? new V2D() : p;
		startDistance = e.eventHandler().getMousePosition(true).distance(pivotPos);
	}
	
	/**
	 * Rounds a scale component to the snapScaleSize grid while scale snapping is on, and otherwise
	 * returns it unchanged.
	 */
	private float snap(float scale) {
		if (editor.settings.snapScaleEnabled.get()) {
			return (float)editor.eventHandler().correctToGrid(scale, editor.settings.snapScaleSize.get(), false);
		}
		return scale;
	}
	
	/**
	 * A typed number wins over the mouse. Example: startDistance 100 and the mouse now 150 from
	 * the pivot give f = 1.5; with Shift held the factor is 1 + 0.5 * 0.1 = 1.05.
	 */
	private void update(boolean slow) {
		if (numberValue != null) {
			factor = numberValue;
		} else if (startDistance == 0) {
			factor = 1;
		} else {
			double f = editor.eventHandler().getMousePosition(true).distance(pivotPos) / startDistance;
			factor = 1 + (f - 1) * (slow ? SLOW_MULTIPLIER : 1);
		}
		// VIEW scales both axes. LOCAL_X and LOCAL_Y are handled the same as X and Y.
		boolean scaleX = axis != Axes.Y && axis != Axes.LOCAL_Y;
		boolean scaleY = axis != Axes.X && axis != Axes.LOCAL_X;
		double fx = scaleX ? factor : 1, fy = scaleY ? factor : 1;
		for (int i = 0; i < affectedIndices.length; i++) {
			Transformation.TransformationData start = inverse.getData(i);
			Placeable2D p = editor.worldObjectsImmutable.get(affectedIndices[i]).a;
			// Objects whose start data has no xScale keep their scale; only their position is
			// changed.
			if (p instanceof Scaleable2D && start.xScale != null) {
				// Resetting to the start scale makes a switch to MOVE_ONLY with M undo the scaling
				// applied in earlier frames.
				if (mode == ScaleMode.MOVE_ONLY) {
					((Scaleable2D)p).setScale(start.xScale, start.yScale, true);
				} else {
					((Scaleable2D)p).setScale(snap((float)(start.xScale * fx)), snap((float)(start.yScale * fy)), true);
				}
			}
			// Putting the object back at its start position undoes movement left over from a
			// previous mode.
			if (mode == ScaleMode.SCALE_ONLY) {
				p.setLocation(start.x, start.y, true);
			} else {
				// The offset from the pivot is scaled per axis. Example: pivot (10, 0), start (30,
				// 5), fx 2 and fy 1 give (50, 5).
				V2D pos = new V2D(pivotPos.x() + (start.x - pivotPos.x()) * fx, pivotPos.y() + (start.y - pivotPos.y()) * fy);
				editor.eventHandler().correctToGrid(pos, false);
				p.setLocation(pos.x(), pos.y(), true);
			}
		}
		editor.editorUI().replaceMessage("Scale(" + axis + ", " + mode + "): " + numericalValueString(factor));
	}
	
	@Override
	public void mouse(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				terminate(false);
			} else if (e.getButton() == MouseEvent.BUTTON3) {
				terminate(true);
			}
		} else if ((e.getID() == MouseEvent.MOUSE_MOVED || e.getID() == MouseEvent.MOUSE_DRAGGED) && numberValue == null) {
			update(e.isShiftDown());
		}
	}
	
	@Override
	protected void key2(KeyEvent e) {
		// Re-running update on a Shift press or release switches slow mode on or off without the
		// mouse moving. This is skipped while a number is typed, since the number then fixes the
		// factor.
		if (e.getKeyCode() == KeyEvent.VK_SHIFT && (e.getID() == KeyEvent.KEY_PRESSED || e.getID() == KeyEvent.KEY_RELEASED) && numberValue == null) {
			update(e.isShiftDown());
			return;
		} else if (e.getID() != KeyEvent.KEY_PRESSED) {
			return;
		}
		if (e.getKeyCode() == KeyEvent.VK_X) {
			// X toggles between X and VIEW. From any other axis, including LOCAL_X, it goes to X.
			axis = axis == Axes.X ? Axes.VIEW : Axes.X;
		} else if (e.getKeyCode() == KeyEvent.VK_Y) {
			axis = axis == Axes.Y ? Axes.VIEW : Axes.Y;
		} else if (e.getKeyCode() == KeyEvent.VK_M) {
			// M cycles what is scaled.
			ScaleMode[] modes = ScaleMode.values();
			mode = modes[(mode.ordinal() + 1) % modes.length];
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			terminate(false);
			return;
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			terminate(true);
			return;
		} else {
			return;
		}
		// Only axis and mode changes get here; listeners hear of the new state before the objects
		// are rebuilt with it.
		editor.modeListeners.fireEvents(e.getModifiers());
		update(e.isShiftDown());
	}
	
	@Override
	protected void numberInputChanged(KeyEvent e) {
		// Without an event, slow mode is off.
		update(e == null ? false : e.isShiftDown());
	}
	
	@Override
	protected boolean numberInputAllowed() {
		return true;
	}
	
	@Override
	protected String getMessage() {
		return "Scale objects by " + numericalValueString(factor) + " (" + mode + ")";
	}
	
	@Override
	public void render(EGL<?> egl) {
		float[] c = Editor2D.bColors[1].getFloat();
		V2D m = editor.eventHandler().getMousePosition(false);
		editor.putLink(pivotPos.x(), pivotPos.y(), m.x(), m.y(), (byte)0, c, c, 0);
	}
}
