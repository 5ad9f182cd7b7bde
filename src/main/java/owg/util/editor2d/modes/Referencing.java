/*
 * Lets the user point one of the pivot object's references at another object. While a destination
 * is picked, a line is drawn from the owner to the mouse. If exactly one reference accepts the
 * destination, it is applied at once; otherwise a rotary menu offers every reference, chosen by
 * mouse direction or a mnemonic key. Choosing a reference that already contains the destination
 * removes it instead. terminate validates the choice and executes it as an undoable operation;
 * right-click or Escape cancels.
 */
package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

import owg.util.data.Pair;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.operations.ReferenceOperation;
import owg.util.editor2d.operations.UnreferenceOperation;
import owg.util.editor2d.referencing.Reference;
import owg.util.editor2d.referencing.ReferenceUtil;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.TTFFontRenderer;

public class Referencing extends Mode {
	
	private enum State{
		/** state for when the referenceOwner does not expose any referenceable fields, or is null. */
		FAILED_TO_INITIALIZE,
		/** state for when the user is selecting a destination object for referencing. */
		SELECT_DEST,
		/** state for when a destination object has been selected and the user is now choosing which reference will be modified. */
		CHOOSE_REFERENCE
	}
	
	/**
	 * Taken from the pivot object once, at construction.
	 */
	private final Placeable2D referenceOwner;
	private State state;
	/**
	 * Set only on entering CHOOSE_REFERENCE and null before that.
	 */
	private Choice[] choices;
	/**
	 * May stay null if nothing lies under the mouse direction or no key was pressed;
	 * validateChoice then rejects it.
	 */
	private Choice selected;

	public Referencing(Editor2D e) {
		super(e);
		state = State.FAILED_TO_INITIALIZE;
		referenceOwner=e.getPivotObject();
		if(isValidReferenceOwner(referenceOwner)){
			state=State.SELECT_DEST;
		}
	}

	/**
	 * A click is recognised on release, so the press has to be tracked across events.
	 */
	private boolean isLmbPressing=false;
	/**
	 * Key code of the held mnemonic key, or -1 when none is held.
	 */
	private int pressingKey=-1;
	
	@Override
	public void mouse(MouseEvent e) {
		if(e.getID()==MouseEvent.MOUSE_PRESSED&&e.getButton()==MouseEvent.BUTTON3){
			this.terminate(true);
			return;
		}
		// While a mnemonic key is held, mouse events are ignored, so the mouse cannot change the
		// selection before the key release commits it.
		if(pressingKey>=0) return;// enforce the user to release the key.

		// Inside the menu, movement only reselects by direction from the menu origin and skips the
		// click handling below.
		if(state==State.CHOOSE_REFERENCE&&(e.getID()==MouseEvent.MOUSE_DRAGGED||e.getID()==MouseEvent.MOUSE_MOVED)){
			selected=RotaryMenu.getSelectedOption(editor,getRotaryMenuOrigin(new byte[1]), choices);
			return;
		}
		
		boolean prevIsLmbPressing=isLmbPressing;
		if(e.getButton()==MouseEvent.BUTTON1){
			if(e.getID()==MouseEvent.MOUSE_PRESSED) isLmbPressing=true;
			else if(e.getID()==MouseEvent.MOUSE_RELEASED) isLmbPressing=false;
		}
		// A release counts only if this mode saw the matching press, so a button held down before
		// the mode started does not commit anything.
		boolean isLmbReleased=!isLmbPressing&&prevIsLmbPressing;
		// In FAILED_TO_INITIALIZE a click does nothing; only cancelling leaves that state.
		if(isLmbReleased){ // react to click
			if(state==State.SELECT_DEST){
				selectDest(editor.getHighlightedObject());
			}else if(state==State.CHOOSE_REFERENCE){
				terminate(false);
			}
		}
	}
	
	@Override
	public void key(KeyEvent e) {
		if(e.getID()==KeyEvent.KEY_PRESSED&&e.getKeyCode()==KeyEvent.VK_ESCAPE){
			terminate(true);
			return;
		}
		
		if(state!=State.CHOOSE_REFERENCE) return;
		// Only the first mnemonic press counts: the choice is selected on press and committed on
		// release of that same key.
		if(e.getID()==KeyEvent.KEY_PRESSED&&pressingKey==-1){// enforce onePress
			// Error choices carry no mnemonic, so their keys match nothing and are ignored.
			Choice choice=RotaryMenu.getSelectedOption(e.getKeyChar(),choices);
			if(choice!=null){
				pressingKey=e.getKeyCode();
				selected=choice;
			}
		}
		if(e.getID()==KeyEvent.KEY_RELEASED&&e.getKeyCode()==pressingKey){
			pressingKey=-1;
			terminate(false);
		}
	}
	
	@Override
	public void terminate(boolean cancel) {
		if(cancel){
			editor.editorUI().message("Cancelled reference.");
		}else{
			try{
				// A null or error selection throws, and the message is shown in a dialog opened
				// outside the GL context; the mode still finishes, so a rejected commit ends it as
				// well.
				validateChoice(selected);
				applyChoice(editor,referenceOwner,selected);
			}catch(IllegalArgumentException e){
				editor.doWithoutGLContext(
					() -> JOptionPane.showMessageDialog(null, e.getMessage(), "Cannot reference objects", JOptionPane.ERROR_MESSAGE)
				);
			}
		}
		editor.modeFinished();
	}
	
	@Override
	public boolean shouldUpdateHighlight(){
		// The highlight is frozen once the menu is open, so it keeps showing the chosen
		// destination.
		if(state==State.SELECT_DEST) return true;
		return false;
	}

	@Override
	public void render(EGL<?> egl) {
		TTFFontRenderer font=editor.getFont();
		if(state==State.FAILED_TO_INITIALIZE){// render text error
			egl.setColor(new ColorF(0,0,0,0.5f));
			// Dims the whole view with half-transparent black behind the error text.
			egl.nwSquare.render(editor.camera.pos, editor.camera.size.x(), editor.camera.size.y(), 1);
			String message;
			if(referenceOwner==null){
				message="Reference owner cannot be null!";
			}else{
				message="Reference owner("+referenceOwner.getName()+") does not expose any valid References!";
			}
			float cx=(float)(editor.camera.pos.x()+editor.camera.size.x()/2);
			float cy=(float)(editor.camera.pos.y()+editor.camera.size.y()/2);
			font.setColor(ColorF.RED);
			font.begin();
			font.draw(message,cx,cy,Compass.CENTER);
			font.end();
			font.setColor(ColorF.WHITE);
		}else if(state==State.SELECT_DEST){// render a line from the owner to the mouse
			float[] c=Editor2D.bColors[1].getFloat();
			V2D mouse=editor.eventHandler().getMousePosition(false);
			// The line ends at the raw mouse position, snapped to the grid only when snapSelect is
			// on.
			if(editor.settings.snapSelect.get()) editor.eventHandler().correctToGrid(mouse);
			editor.putLink(referenceOwner.getX(),referenceOwner.getY(),mouse.x(),mouse.y(),(byte)2,c,c,0);
			float cx=(float)(editor.camera.pos.x()+editor.camera.size.x()/2);
			float cy=(float)(editor.camera.pos.y()+editor.camera.size.y()*0.95);
			Pair<String,ColorF> message=getSelectDestMessage(referenceOwner,editor.getHighlightedObject());
			font.setColor(message.b);
			font.begin();
			font.draw(message.a, cx, cy, Compass.SOUTH);
			font.end();
			font.setColor(ColorF.WHITE);
		}else if(state==State.CHOOSE_REFERENCE){
			byte[] isClamped=new byte[1];
			// clampPosition keeps the menu origin at least 0.2 inside the view and sets isClamped
			// when it had to move it; a stippled, inverted line then joins the origin back to the
			// owner.
			V2D rotaryMenuOrigin=getRotaryMenuOrigin(isClamped);
			RotaryMenu.render(egl,editor,choices,selected,rotaryMenuOrigin);
			if(selected!=null&&selected.error!=null){
				font.setColor(ColorF.RED);
				font.render(egl,selected.error,(int)(editor.camera.pos.x()+editor.camera.size.x()/2),(int)(editor.camera.pos.y()+editor.camera.size.y()),Compass.SOUTH);
				font.setColor(ColorF.WHITE);
			}
			if(isClamped[0]>0){
				egl.setStippleEnabled(true);
				egl.setColor(ColorF.WHITE);
				egl.setBlendMode(BlendMode.INVERT);
				ImmediateModeWrapper<?> im=egl.immediateMode();
				im.glBegin(false,1,2,false,0,0);
				im.glVertex2d(rotaryMenuOrigin.x(), rotaryMenuOrigin.y());
				im.glVertex2d(referenceOwner.getX(), referenceOwner.getY());
				im.glEnd();
				egl.setBlendMode(BlendMode.NORMAL);
				egl.setStippleEnabled(false);
			}
		}
	}
	
	/** @return the message and its color. **/
	private Pair<String,ColorF> getSelectDestMessage(Placeable2D referenceOwner, Placeable2D highlighted){
		// Three cases: no reference accepts the destination (red), exactly one does (named), or
		// several do (counted). With three references where one accepts, this gives "Owner.name ->
		// Dest" and "1 choice".
		String srcName=referenceOwner.getName();
		if(highlighted==null)
			return new Pair<>(referenceOwner.getName()+" -> ...",ColorF.WHITE);
		String dstName=highlighted.getName();
		Choice[] choices=getChoicesFor(referenceOwner,highlighted);
		int[] nonErrorCount=new int[1];
		Choice singleNonError=getSingleNonError(choices,nonErrorCount);
		if(nonErrorCount[0]==0){
			return new Pair<>(srcName+" -/-> "+dstName+"\nNo references on "+srcName+" will accept "+dstName,ColorF.RED);
		}
		if(singleNonError!=null){
			return new Pair<>(srcName+"."+singleNonError.name+" -> "+dstName+"\n1 choice",ColorF.WHITE);
		}
		return new Pair<>(srcName+" -> "+dstName+"\n"+nonErrorCount[0]+" choices",ColorF.WHITE);
	}
	
	private void selectDest(Placeable2D destObject){
		// Clicking empty space keeps the mode waiting for a destination.
		if(destObject==null) return;
		Choice[] choices=getChoicesFor(referenceOwner,destObject);
		Choice singleChoice=getSingleNonError(choices,new int[1]);
		if(singleChoice!=null){
			this.selected=singleChoice;
			terminate(false);
			return;
		}
		// The menu also opens when no choice is valid; every entry is then an error, and
		// committing one reports that error.
		this.choices=choices;
		this.state=State.CHOOSE_REFERENCE;
	}

	private V2D getRotaryMenuOrigin(byte[] clamps){
		return RotaryMenu.clampPosition(editor,referenceOwner,0.2,clamps);
	}
	
	/**
	 * makeOptions splits the circle evenly and calls the factory for i = 0, 1, … in order. The
	 * mnemonic counter is shared across those calls, so only valid choices use up mnemonics: if
	 * reference 0 is an error and references 1 and 2 are valid, they get '1' and '2'.
	 */
	private Choice[] getChoicesFor(Object source, Placeable2D dest){
		Reference[] references=ReferenceUtil.getReferences(source);
		int[] mnemonicIndex=new int[1];
		return RotaryMenu.makeOptions(
			(i,angle,threshold)->{
				Reference<?> reference=references[i];
				String name=ReferenceUtil.nameOf(reference, source);
				String error=getReferenceError(reference,dest);
				Character mnemonic=error==null?RotaryMenu.getMnemonic(mnemonicIndex[0]++):null;
				return new Choice(angle,threshold,mnemonic,error,reference,name,dest);
			},
			new Choice[references.length]
		);
	}

	/**
	 * One menu entry per reference of the owner, paired with the same destination; error is set
	 * when the destination does not fit the reference type.
	 */
	private class Choice implements RotaryMenu.Option{
		final double angle,radianThreshold;
		final Character mnemonic;
		final String error;// null if there is no error.
		final Reference reference;
		final String name;
		final Placeable2D referred;
		public Choice(double angle, double radianThreshold, Character mnemonic, String error, Reference reference, String name, Placeable2D referred){
			this.angle=angle;
			this.radianThreshold=radianThreshold;
			this.mnemonic=mnemonic;
			this.error=error;
			this.reference=reference;
			this.name=name;
			this.referred=referred;
		}
		public boolean isError(){
			if(error!=null) return true;
			return false;
		}
		@Override
		public double getAngle(){
			return angle;
		}
		@Override
		public double getRadianThreshold(){
			return radianThreshold;
		}
		@Override
		public Character getMnemonic(){
			return mnemonic;
		}
		@Override
		public ColorF getBackgroundColor(boolean isSelected){
			if(error!=null) return Linking.ERROR;
			if(isSelected) return Linking.SELECTED;
			return Linking.DEFAULT;
		}
		@Override
		public void renderText(TTFFontRenderer font, float textX, float textY, boolean isSelected){
			font.setColor(getFontColor(isSelected));
			// Three centred lines offset by the font size: the name and mnemonic above, the
			// reference type in the middle and the click action below.
			font.draw(getNameWithMnemonic(),textX,textY-font.getSize()*0.5f,Compass.CENTER);
			font.draw(getClickToMessage(),textX,textY+font.getSize()*1.5f,Compass.CENTER);
			font.draw(" ("+reference.getReferenceType().getSimpleName()+")",textX,textY+font.getSize()*0.5f,Compass.CENTER);
		}
		private String getNameWithMnemonic(){
			// Past 62 options getMnemonic returns character 0, which is hidden here rather than
			// shown.
			if(this.mnemonic!=null&&this.mnemonic!=0) return name+" ["+this.mnemonic+"]";
			return name;
		}
		private String getClickToMessage(){
			if(reference.contains(referred)){
				return "Click to unreference";
			}else{
				return "Click to reference";
			}
		}
		private ColorF getFontColor(boolean isSelected){
			if(error!=null) return ColorF.DKGRAY;
			if(isSelected){
				// While the mouse button or key is still held the selection is not yet committed,
				// so it is shown in a different colour.
				if(!isLmbPressing&&pressingKey==-1) return Editor2D.bColors[1];
				else return Editor2D.bColors[3];
			}
			return Editor2D.bColors[0];
		}
	}
	
	private static void applyChoice(Editor2D editor, Placeable2D referenceOwner, Choice choice){
		Reference reference=choice.reference;
		String name=choice.name;
		Placeable2D referred=choice.referred;
		ReferenceOperation referenceOperation=new ReferenceOperation(editor, referenceOwner, reference, referred);
		UnreferenceOperation unreferenceOperation=new UnreferenceOperation(referenceOperation);
		// For a reference that already holds the target, the reference operation is prepared and
		// the unreference operation is executed as the do step, with the reference operation as
		// its undo; otherwise the reference is applied directly and then executed with the
		// unreference operation as its undo. Both pass false as the final argument.
		if(reference.contains(referred)){
			referenceOperation.prepare(editor, true);
			editor.execute(
				unreferenceOperation,referenceOperation,true,
				"Unreference "+referenceOwner.getName()+"."+name+" from "+referred.getName()+".",
				true,false
			);
		}else{
			referenceOperation.applyWithoutCatch(editor);
			editor.execute(
				referenceOperation,unreferenceOperation,true,
				"Referenced "+referenceOwner.getName()+"."+name+" to "+referred.getName()+".",
				true,false
			);
		}
	}
	
	/**
	 * An owner is valid only if it is non-null and exposes at least one reference.
	 */
	private static boolean isValidReferenceOwner(Object object){
		if(object==null) return false;
		Reference[] references=ReferenceUtil.getReferences(object);
		if(references.length>0) return true;
		return false;
	}
	
	/**
	 * Returns a choice only when exactly one is valid; with two valid choices it returns null and
	 * nonErrorCount holds 2.
	 */
	private static Choice getSingleNonError(Choice[] choices, int[] nonErrorCount){
		Choice nonError=null;
		for(Choice choice:choices){
			if(!choice.isError()){
				nonErrorCount[0]++;
				nonError=choice;
			}
		}
		return nonErrorCount[0]==1?nonError:null;
	}
	
	/** @return null if there is no error, otherwise returns the error. **/
	private static String getReferenceError(Reference<?> reference, Object dest){
		Class<?> referenceType=reference.getReferenceType();
		// Callers never pass a null destination, because selectDest and getSelectDestMessage both
		// return early for null.
		if(referenceType.isInstance(dest)){
			return null;
		}
		return "The destination object's class("+dest.getClass().getSimpleName()+") cannot be cast to the reference type "+referenceType.getSimpleName();
	}
	
	private static void validateChoice(Choice choice){
		// The null check comes first, so the later checks can read the choice's fields.
		if(choice==null) throw new IllegalArgumentException("Choice cannot be null!");
		if(choice.isError()) throw new IllegalArgumentException(choice.error);
		if(choice.reference==null) throw new IllegalArgumentException("Reference cannot be null!");
		if(choice.referred==null) throw new IllegalArgumentException("Referred cannot be null!");
	}
}
