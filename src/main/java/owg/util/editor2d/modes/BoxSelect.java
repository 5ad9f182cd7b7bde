/*
 * An editor mode that selects by rectangle. A left press records the start point and whether Shift
 * was held, and a left release ends the mode. terminate then tests each world object's position
 * against the rectangle from the start point to the current mouse position. While the mouse is
 * dragged, render adds the rectangle's edges to the editor's line buffer each frame. terminate
 * always calls modeFinished, whether or not the box was cancelled.
 */
package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.operations.Operation;
import owg.util.euclidian.V2D;
import owg.util.opengl.EGL;

/**
 * Selects the objects whose positions lie in a rectangle dragged with the left mouse button. They
 * are added to the selection, or removed from it when Shift is held at the press. The right
 * button or Escape cancels.
 */
public class BoxSelect extends Mode {
	
	public static enum BoxSelectMode {
		/** An axis-aligned rectangle between the press and release positions. */
		BOX
	}
	
	public final BoxSelectMode boxMode;
	/** Where the drag started, or null before the press. */
	protected V2D start = null;
	protected boolean deselect = false;
	
	public BoxSelect(Editor2D e, BoxSelectMode mode) {
		super(e);
		this.boxMode = mode;
		e.editorUI().message("Box select...");
	}
	
	private V2D mouse() {
		V2D m = editor.eventHandler().getMousePosition(true);
		if (editor.settings.snapSelect.get()) {
			editor.eventHandler().correctToGrid(m);
		}
		return m;
	}
	
	@Override
	public void mouse(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				start = mouse();
				deselect = e.isShiftDown();
			} else if (e.getButton() == MouseEvent.BUTTON3) {
				terminate(true);
			}
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED && e.getButton() == MouseEvent.BUTTON1 && start != null) {
			terminate(false);
		}
	}
	
	@Override
	public void key(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			terminate(true);
		}
	}
	
	@Override
	public void terminate(boolean cancel) {
		// This branch is also taken when no press has happened yet, and nothing is selected then.
		if (cancel || start == null) {
			editor.editorUI().replaceMessage("Box select cancelled.");
		} else {
			V2D end = mouse();
			// Min and max order the corners, so a drag in any direction works: start (5,8) and end
			// (2,3) give x 2..5 and y 3..8.
			double minX = Math.min(start.x(), end.x()), maxX = Math.max(start.x(), end.x());
			double minY = Math.min(start.y(), end.y()), maxY = Math.max(start.y(), end.y());
			editor.storeState();
			LinkedHashSet<Integer> selection = editor.selectedIndices;
			int count = 0;
			for (int i = 0; i < editor.worldObjectsImmutable.size(); i++) {
				Placeable2D p = editor.worldObjectsImmutable.get(i).a;
				// The bounds are inclusive, so an object lying exactly on an edge is included.
				if (p.getX() >= minX && p.getX() <= maxX && p.getY() >= minY && p.getY() <= maxY) {
					// add and remove return true only when the set changed, so count skips objects
					// that were already in the wanted state.
					if (deselect ? selection.remove(i) : selection.add(i)) {
						count++;
					}
				}
			}
			editor.execute(Operation.NO_OPERATION, Operation.NO_OPERATION, true,
					(deselect ? "Deselected " : "Selected ") + count + " objects in box", false, false);
		}
		editor.modeFinished();
	}
	
	@Override
	public void render(EGL<?> egl) {
		if (start == null) {
			return;
		}
		V2D end = editor.eventHandler().getMousePosition(false);
		if (editor.settings.snapSelect.get()) {
			editor.eventHandler().correctToGrid(end);
		}
		// Entry 2 of bColors is used when deselecting and entry 1 otherwise.
		float[] c = Editor2D.bColors[deselect ? 2 : 1].getFloat();
		V2D a = new V2D(start.x(), start.y()), b = new V2D(end.x(), start.y());
		V2D d = new V2D(end.x(), end.y()), f = new V2D(start.x(), end.y());
		// The vertices go in pairs a-b, b-d, d-f, f-a, one pair per edge, so each corner is put
		// twice.
		editor.lineBuffer.put(a, c);
		editor.lineBuffer.put(b, c);
		editor.lineBuffer.put(b, c);
		editor.lineBuffer.put(d, c);
		editor.lineBuffer.put(d, c);
		editor.lineBuffer.put(f, c);
		editor.lineBuffer.put(f, c);
		editor.lineBuffer.put(a, c);
	}
	
	@Override
	public boolean shouldUpdateHighlight() {
		return true;
	}
}
