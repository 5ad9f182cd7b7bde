/*
 * Turns mouse input into repeated destroy and create edits for as long as a stroke lasts. Each
 * qualifying mouse event can destroy the highlighted object, construct the selected constructor's
 * type at the snapped mouse position, or both, and each edit is executed together with its inverse
 * so it can be undone. Which edits happen is fixed when the mode is built, from the editor's paint
 * settings. A left-button release that does not itself trigger painting finishes the mode.
 */
package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.operations.ConstructorInvoker;
import owg.util.editor2d.operations.Destroyer;
import owg.util.editor2d.operations.Reviver;
import owg.util.editor2d.operations.Unconstructor;
import owg.util.euclidian.V2D;
import owg.util.opengl.EGL;

public class Paint extends Mode {

	public static boolean SEPARATE_UNDO=false;// whether to append paint operations to the same undo batch or make each operation stand on its own.

	/**
	 * Bit flags combined into paint: 3 means destroy then create on each event, and 0 means events
	 * only track the mouse.
	 */
	private static final byte PAINT_CREATE=1,PAINT_DESTROY=2;
	public final byte paint;

	/**
	 * False for the first edit so it opens a new undo batch; afterwards it becomes true unless
	 * SEPARATE_UNDO is set, so later edits join that batch.
	 */
	private boolean append=false;
	private V2D lastMouse=new V2D();
	private ConstructorParams cons=null;
	
	public Paint(Editor2D e){
		super(e);
		byte pt=0;
		if(e.settings.createPaint.get()){
			pt|=PAINT_CREATE;
			// The constructor is captured once, so changing the selection later does not affect
			// this stroke.
			cons=e.getSelectedConstructorParams();
		}
		if(e.settings.destroyPaint.get()) pt|=PAINT_DESTROY;
		paint=pt;
	}
	
	@Override
	public void mouse(MouseEvent e) {
		V2D mpos=editor.eventHandler().getSnappedMouse(true);
		// Because && binds tighter than ||, a left press always paints; any other event paints
		// only while shift or snapping is on and the snapped position has changed, so a snapped
		// drag paints once per grid cell.
		boolean create=e.getID()==MouseEvent.MOUSE_PRESSED&&e.getButton()==MouseEvent.BUTTON1
					 ||(e.isShiftDown()||editor.settings.snapEnabled.get())&&!mpos.equals(lastMouse);
		if(create){
			// Destroy runs first, so with both flags set the highlighted object is replaced by the
			// new one in the same event.
			if((paint&PAINT_DESTROY)!=0&&editor.getHighlightedObject()!=null){
				Destroyer destroyer=new Destroyer(new Integer[]{editor.indexOf(editor.getHighlightedObject())});
				Reviver reviver=new Reviver(destroyer);
				editor.execute(
					destroyer,reviver,true,
					"Destroy "+editor.getHighlightedObject(),true,append
				);
				append=!SEPARATE_UNDO;
			}
			if((paint&PAINT_CREATE)!=0&&cons!=null){
				ConstructorInvoker op=new ConstructorInvoker(cons,mpos,true,true);
				Unconstructor inv=new Unconstructor(op);
				editor.execute(
					op,inv,true,
					"Create "+cons.declaringType.getSimpleName()+" at "+mpos,true,append
				);
				append=!SEPARATE_UNDO;
			}
		}else if(e.getID()==MouseEvent.MOUSE_RELEASED&&e.getButton()==MouseEvent.BUTTON1) terminate(false);
		// Updated on every event, including the release, so the next comparison uses the latest
		// snapped position.
		lastMouse.set(mpos);
	}
	@Override
	public void render(EGL<?> egl) {}
	@Override
	public void key(KeyEvent e) {}
	@Override
	public void terminate(boolean cancel) {
		// The cancel flag is ignored, and edits already executed stay.
		editor.modeFinished();
	}
	@Override
	public boolean shouldUpdateHighlight() {
		return true;
	}
}
