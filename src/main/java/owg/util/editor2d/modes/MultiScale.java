/*
 * Scales every affected Scaleable2D object by the ratio of the pointer's current offset from the
 * pivot to its offset when the mode began, separately per axis. Each pointer move or Shift change
 * recomputes from each object's recorded starting scale, so factors do not compound. A left
 * release or Enter commits, and a right release or Escape cancels.
 */
package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.operations.Transformation;
import owg.util.euclidian.V2D;
import owg.util.opengl.EGL;

public class MultiScale extends TransformationMode{

	private Scale.ScaleMode mode = Scale.ScaleMode.SCALE_ONLY;
	V2D firstMouseDiff;
	V2D pivotPos;

	public MultiScale(Editor2D e) {
		super(e, "MultiScale...");

		pivotPos = e.getPivotPos();
		V2D m = e.eventHandler().getMousePosition(true);
		// Stores the reciprocal of the starting offset so update can multiply. Example: pivot
		// (0,0) and start (4,2) give (0.25,0.5), and moving to (8,2) then scales by (2,1). If the
		// pointer starts on the pivot, the raw offset itself becomes the factor.
		if(m.equals(pivotPos)) firstMouseDiff = new V2D(1, 1);
		else{

			V2D f = m.sub(pivotPos);
			// A zero component on one axis falls back to 1 on that axis, as equal positions do.
			firstMouseDiff = new V2D(f.p[0] == 0 ? 1 : 1/f.p[0], f.p[1] == 0 ? 1 : 1/f.p[1]);
		}
	}

	private float snap(float scale){

		// When scale snapping is on, the product is snapped to the configured scale step.
		if(editor.settings.snapScaleEnabled.get())
			return (float) editor.eventHandler().correctToGrid(scale, 
					editor.settings.snapScaleSize.get(), false);
		else return scale;
	}

	private void update(boolean isSlow){

		V2D mousePosition = editor.eventHandler().getMousePosition(true);
		float[] mult = mousePosition.sub(pivotPos)
				.multiply(firstMouseDiff.p[0], firstMouseDiff.p[1])
				.toFloat();

		for(int i = 0 ; i < this.affectedIndices.length ; ++i){

			Transformation.TransformationData oldData = inverse.getData(i);
			int index = affectedIndices[i];

			Placeable2D p = this.editor.worldObjectsImmutable.get(index).a;
			final Float[] startScale = {oldData.xScale, oldData.yScale};
			// A missing recorded scale counts as 1; the boxed Float array allows the null checks.
			if(startScale[0] == null) startScale[0] = 1f;
			if(startScale[1] == null) startScale[1] = 1f;
			// Objects that are not Scaleable2D are left untouched; in MOVE_ONLY their starting
			// scale is restored.
			if(mode != Scale.ScaleMode.MOVE_ONLY && p instanceof Scaleable2D)
				((Scaleable2D) p).setScale(snap(startScale[0] * mult[0]), snap(startScale[1] * mult[1]), true);
			else if(p instanceof Scaleable2D) ((Scaleable2D) p).setScale(startScale[0], startScale[1], true);
		}

		editor.editorUI().replaceMessage("MultiScale by " + Arrays.toString(mult) + " (" + mode.name() + ")");
	}

	@Override
	protected boolean numberInputAllowed() {

		return false;
	}

	@Override
	protected void numberInputChanged(KeyEvent e) {}

	@Override
	protected void key2(KeyEvent e) {

		if((e.getKeyCode() == KeyEvent.VK_SHIFT) 
				&& (e.getID() == KeyEvent.KEY_PRESSED || e.getID() == KeyEvent.KEY_RELEASED)
				&& numberValue == null) update(e.isShiftDown());
		else if(e.getID() == KeyEvent.KEY_PRESSED){

			if(e.getKeyCode() == KeyEvent.VK_ENTER){

				terminate(false);
				return;
			}else if(e.getKeyCode() == KeyEvent.VK_ESCAPE){

				terminate(true);
				return;
			}
		}
	}

	@Override
	protected String getMessage() {

		return "fu";
	}

	@Override
	public void render(EGL<?> egl) {

	}

	@Override
	public void mouse(MouseEvent e) {

		// Pointer motion stops rescaling once numberValue is set.
		if((e.getID() == MouseEvent.MOUSE_MOVED || e.getID() == MouseEvent.MOUSE_DRAGGED )
				&& this.numberValue == null )
			update(e.isShiftDown());
		else if(e.getID() == MouseEvent.MOUSE_RELEASED){

			if(e.getButton() == MouseEvent.BUTTON1){

				terminate(false);
			}else if(e.getButton() == MouseEvent.BUTTON3){

				terminate(true);
			}
		}
	}

}
