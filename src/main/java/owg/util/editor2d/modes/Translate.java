package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import owg.util.data.Pair;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.Editor2D.Axes;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.EGL;

/**
 * Grab mode that moves the affected objects by a mouse-driven or typed offset, optionally
 * constrained to one world or local axis.
 */
public class Translate extends TransformationMode {

	/**
	 * slow mode multiplier
	 */
	public static double SLOW_MULTIPLIER=0.1;

	/**
	 * Did the user indicate absolute mode?</br>
	 * (absolute mode means that mouse position directly indicates the objects world
	 * position. normal mode does not do this, and instead the mouse offset position is
	 * preserved. Meaning, the object moves by the amount of the mouse
	 */
	protected boolean absolute;

	/**
	 * The last observed mouse position
	 */
	protected V2D lastMouse;

	/**
	 * The value of translation offset - continually updated by the mouse
	 */
	protected V2D tOffset;

	/**
	 * Translation axis
	 */
	protected owg.util.editor2d.Editor2D.Axes axis;
	/**
	 * Pivot starting value
	 */
	protected final V2D pivotStart;

	/**
	 * Creates a new grab with the given axes and mode.
	 * @param e the Editor2D instance
	 * @param axe the axes to work along
	 * @param exact whether to start in absolute mode
	 */
	public Translate(Editor2D e, Axes axe, boolean exact) {
		super(e, "Grab...");
		// The start position is captured here so the first relative update moves by the distance
		// since the grab began, not from the origin.
		lastMouse = e.eventHandler().getMousePosition(true);
		tOffset = new V2D();
		absolute = exact;
		pivotStart = new V2D();
		// Without a pivot there is nothing to move, and update returns early, so pivotStart stays
		// at zero.
		if(pivot!=null)
			pivotStart.set(pivot.getX(), pivot.getY());
		axis = axe;
	}

	@Override
	public void mouse(MouseEvent e) {
		// Left release confirms the move and right release cancels it; other buttons are ignored.
		if(e.getID() == MouseEvent.MOUSE_RELEASED) {
			if(e.getButton() == MouseEvent.BUTTON1) {
				terminate(false);
			}else if(e.getButton() == MouseEvent.BUTTON3) {
				terminate(true);
			}
		}else if((e.getID() ==MouseEvent.MOUSE_MOVED || e.getID() == MouseEvent.MOUSE_DRAGGED) 
				&& numberValue == null) {
				update(e.isShiftDown());
		}
	}

	/**
	 * Moves the affected objects according to the current offset
	 * @param slow whether we should tranlsate very slowly
	 */
	private void update(boolean slow) {
		if(pivot==null)
			return;
		V2D mpos = editor.eventHandler().getMousePosition(true);
		if(numberValue == null) {
			// Absolute mode takes the offset from the pivot's start to the mouse, so with the
			// pivot at (10,0) and the mouse at (15,4) the offset is (5,4), or (0.5,0.4) when slow.
			if(absolute)
				tOffset.set(mpos).add(-(pivotStart.x()), -(pivotStart.y())).multiply(slow?SLOW_MULTIPLIER:1);
			else
				tOffset.add(mpos.clone().sub(lastMouse), slow?SLOW_MULTIPLIER:1);
		}

		String numericStr = null;

		// World axis constraints zero the other component, so leaving and re-entering a constraint
		// discards motion along the dropped axis.
		if(axis == Axes.X) {
			if(numberValue != null)
				tOffset.x(numberValue);
			tOffset.y(0);
			numericStr = numericalValueString(tOffset.x());
		}else if(axis == Axes.Y) {
			if(numberValue != null)
				tOffset.y(numberValue);
			tOffset.x(0);
			numericStr = numericalValueString(tOffset.y());
		}else if(axis == Axes.VIEW) {
			numericStr = numericalValueString(tOffset.x()) + ", " + numericalValueString(tOffset.y());
		}

		for(int i = 0; i < affectedIndices.length; ++i) {
			int index = affectedIndices[i];
			Pair<Placeable2D,ConstructorParams> entry = editor.worldObjectsImmutable.get(index);
			V2D localOffset;
			if(axis == Axes.LOCAL_X || axis == Axes.LOCAL_Y) {
				Placeable2D localPivot;
				// With a first or last selected pivot every object follows the pivot's axis; in
				// other pivot modes each object follows its own axis.
				if(pivotMode == Editor2D.Pivot.FIRST_SELECTED || pivotMode == Editor2D.Pivot.LAST_SELECTED) {
					localPivot=pivot;
				}else {
					localPivot=entry.a;
				}
				V2D localAxis;
				if(axis==Axes.LOCAL_X) {
					localAxis=xOf(localPivot);
				}else {
					localAxis=yOf(localPivot);
				}
				double dotty;
				// The offset is projected onto the unit-scaled local axis, so a mouse offset of
				// (3,4) along an x axis of (1,0) gives a move of (3,0).
				if(numberValue == null) {
					dotty = tOffset.dot(localAxis);
				}else {
					dotty = numberValue;
				}
				localOffset = (localAxis).clone().multiply(dotty);
				// Only the pivot's projected distance is shown, because other objects may project
				// differently.
				if(entry.a == pivot)
					numericStr=numericalValueString(dotty);
			}else
				localOffset = tOffset.clone();
			
			if(axis==Axes.X){
				// The inverse data holds each object's start position, so the result is the start
				// plus the offset; under a single-axis constraint the other coordinate is pinned
				// to its start.
				localOffset.y(inverse.getData(i).y); //Constrained to X: keep the original Y
			}else{
				localOffset.p[1]+=inverse.getData(i).y;
			}

			if(axis==Axes.Y){
				localOffset.x(inverse.getData(i).x);
			}else{
				localOffset.p[0]+=inverse.getData(i).x;
			}

			// Snapping is applied to the final position, not the offset, so objects land on grid
			// points even from off-grid starts.
			editor.eventHandler().correctToGrid(localOffset, false);
			
			entry.a.setLocation(localOffset.x(), localOffset.y());
		}
		editor.editorUI().replaceMessage("Grab("+axis+"): "+numericStr + (absolute&&numberValue==null?"(Direct)":""));

		// This must come after the move so the next relative update measures only new motion.
		lastMouse.set(mpos);
	}

	@Override
	public void render(EGL<?> egl) {
		
	}

	@Override
	public void key2(KeyEvent e) {
		// Pressing or releasing Shift alone re-evaluates with the new slow state, without waiting
		// for mouse motion.
		if(e.getKeyCode() == KeyEvent.VK_SHIFT && 
				(e.getID() == KeyEvent.KEY_PRESSED || e.getID() == KeyEvent.KEY_RELEASED) && numberValue == null) {
			update(e.isShiftDown());
			return;
		}else if(e.getID() == KeyEvent.KEY_PRESSED) {
		}else
			return; //return out of here if the event is not a key press
		if(e.getKeyCode() == KeyEvent.VK_G) {
			// G toggles between absolute and relative offset.
			absolute=!absolute;
		}else if(e.getKeyCode() == KeyEvent.VK_X) {
			// Repeated X presses cycle X, LOCAL_X, VIEW; typed numbers are cleared on VIEW because
			// number input is not allowed there.
			if(axis == Axes.X) {
				axis = Axes.LOCAL_X;

			}else if(axis == Axes.LOCAL_X) {
				axis = Axes.VIEW;
				clearNumberInput();
			}else {
				axis = Axes.X;
			}
		}else if(e.getKeyCode() == KeyEvent.VK_Y) {
			if(axis==Axes.Y) {
				axis = Axes.LOCAL_Y;
			}else if(axis == Axes.LOCAL_Y) {
				axis = Axes.VIEW;
				clearNumberInput();
			}else {
				axis = Axes.Y;
			}
		}else if(e.getKeyCode() == KeyEvent.VK_ENTER) {
			terminate(false);
			return;
		}else if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			terminate(true);
			return;
		}else {
			return;
		}
		// Only keys that changed the mode reach here; Enter, Escape and unknown keys return before
		// listeners fire.
		editor.modeListeners.fireEvents(e.getModifiers()); //Notify mode listeners of the change
		update(e.isShiftDown());
	}

	@Override
	protected void numberInputChanged(KeyEvent e) {
		// When the typed number is cleared, the offset resets so objects return to their start
		// rather than keeping the old typed value.
		if(numberValue==null)
			tOffset.set(V2D.ZERO);  
		update(e==null?false:e.isShiftDown());
	}

	@Override
	protected boolean numberInputAllowed() {
		// VIEW moves along two axes at once, so a single typed number has no axis to apply to.
		if(axis==Axes.VIEW)
			return false;
		return true;
	}

	@Override
	protected String getMessage() {
		if(pivot == null) {
			return "Move no objects...";
		}else if(axis==Axes.VIEW) {
			return "Move objects by "+numericalValueString(pivot.getX() - pivotStart.x()) +", "+numericalValueString(pivot.getY() - pivotStart.y());
		}else if(axis==Axes.X) {
			return "Move objects along X axis by "+numericalValueString(pivot.getX() - pivotStart.x());
		}else if(axis==Axes.Y){
			return "Move objects along Y axis by "+numericalValueString(pivot.getY() - pivotStart.y());
		}else{
			// Local axes report the pivot's displacement projected onto the pivot's own axis.
			return "Move objects along "+axis+" by "+numericalValueString(new V2D(pivot.getX(), pivot.getY()).sub(pivotStart).dot(axis==Axes.LOCAL_X?xOf(pivot):yOf(pivot)));

		}
	}

	/**
	 * @return the current axes the grab is working on
	 */
	public Axes getAxis() {
		return axis;
	}


}
