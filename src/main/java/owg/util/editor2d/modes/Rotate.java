package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.operations.Transformation;
import owg.util.euclidian.V2D;
import owg.util.opengl.EGL;

/**
 * Rotates the affected objects about the pivot position by the angle the mouse has turned around
 * it, or by a typed number of degrees. Rotateable objects turn, and the positions of all objects
 * circle the pivot.
 */
public class Rotate extends TransformationMode {
	
	/** Slow mode multiplier, while Shift is held. */
	public static double SLOW_MULTIPLIER = 0.1;
	
	/**
	 * In absolute mode the pivot object faces the mouse; otherwise the objects turn by as much as
	 * the mouse has turned since the mode started.
	 */
	protected boolean absolute;
	/**
	 * The pivot position when the mode starts, or the origin when the editor gives none; it stays
	 * fixed while the mode runs.
	 */
	protected final V2D pivotPos;
	/**
	 * Mouse angle when the mode starts, in degrees counterclockwise from the +x axis. Relative
	 * mode measures turning from here.
	 */
	protected final double startMouseAngle;
	/** The current rotation, in degrees; positive turns counterclockwise on screen. */
	protected double angle = 0;
	
	/**
	 * @param exact Whether to start in absolute mode.
	 */
	public Rotate(Editor2D e, boolean exact) {
		super(e, "Rotate...");
		absolute = exact;
		V2D p = e.getPivotPos();
		pivotPos = p == null ? new V2D() : p;
		startMouseAngle = mouseAngle();
	}
	
	private double mouseAngle() {
		V2D m = editor.eventHandler().getMousePosition(true);
		// The y difference is negated because screen y grows downward. A mouse straight above the
		// pivot gives 90, and one to its left gives 180.
		return Math.toDegrees(Math.atan2(-(m.y() - pivotPos.y()), m.x() - pivotPos.x()));
	}
	
	private void update(boolean slow) {
		if (numberValue != null) {
			angle = numberValue;
		} else if (absolute) {
			// Subtracting the pivot's start angle makes the pivot end up facing the mouse. A pivot
			// that is not rotateable counts as 0. In slow mode the whole difference is scaled, not
			// just the change since the last update.
			float start = (pivot instanceof Rotateable2D) ? inverse.getData(indexOfPivot()).angle : 0;
			angle = (mouseAngle() - start) * (slow ? SLOW_MULTIPLIER : 1);
		} else {
			angle = (mouseAngle() - startMouseAngle) * (slow ? SLOW_MULTIPLIER : 1);
		}
		double rad = Math.toRadians(angle);
		double cos = Math.cos(rad), sin = Math.sin(rad);
		for (int i = 0; i < affectedIndices.length; i++) {
			Transformation.TransformationData start = inverse.getData(i);
			Placeable2D p = editor.worldObjectsImmutable.get(affectedIndices[i]).a;
			// Objects with no recorded start angle keep their angle, but their position still
			// circles the pivot.
			if (p instanceof Rotateable2D && start.angle != null) {
				((Rotateable2D)p).setAngle((float)(start.angle + angle), true);
			}
			double dx = start.x - pivotPos.x(), dy = start.y - pivotPos.y();
			// This is a rotation with y flipped to match mouseAngle. At angle 90, a point 10 right
			// of the pivot (dx 10, dy 0) moves to (pivot.x, pivot.y - 10), which is above it on
			// screen.
			p.setLocation(pivotPos.x() + dx * cos + dy * sin, pivotPos.y() - dx * sin + dy * cos, true);
		}
		editor.editorUI().replaceMessage("Rotate: " + numericalValueString(angle) + (absolute && numberValue == null ? "(Direct)" : ""));
	}
	
	private int indexOfPivot() {
		for (int i = 0; i < affectedIndices.length; i++) {
			if (editor.worldObjectsImmutable.get(affectedIndices[i]).a == pivot) {
				return i;
			}
		}
		// Returns 0 when the pivot is not among the affected objects.
		return 0;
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
			// While a number is typed, mouse movement does not change the angle.
			update(e.isShiftDown());
		}
	}
	
	@Override
	protected void key2(KeyEvent e) {
		// Pressing or releasing Shift alone re-runs the update, so slow mode switches without
		// moving the mouse.
		if (e.getKeyCode() == KeyEvent.VK_SHIFT && (e.getID() == KeyEvent.KEY_PRESSED || e.getID() == KeyEvent.KEY_RELEASED) && numberValue == null) {
			update(e.isShiftDown());
		} else if (e.getID() == KeyEvent.KEY_PRESSED) {
			if (e.getKeyCode() == KeyEvent.VK_R) {
				absolute = !absolute;
				editor.modeListeners.fireEvents(e.getModifiers());
				update(e.isShiftDown());
			} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				terminate(false);
			} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				terminate(true);
			}
		}
	}
	
	@Override
	protected void numberInputChanged(KeyEvent e) {
		update(e == null ? false : e.isShiftDown());
	}
	
	@Override
	protected boolean numberInputAllowed() {
		return true;
	}
	
	@Override
	protected String getMessage() {
		return "Rotate objects by " + numericalValueString(angle) + " degrees";
	}
	
	@Override
	public void render(EGL<?> egl) {
		float[] c = Editor2D.bColors[1].getFloat();
		V2D m = editor.eventHandler().getMousePosition(false);
		editor.putLink(pivotPos.x(), pivotPos.y(), m.x(), m.y(), (byte)0, c, c, 0);
	}
}
