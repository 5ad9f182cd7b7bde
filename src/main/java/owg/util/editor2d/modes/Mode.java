package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import owg.util.editor2d.Editor2D;
import owg.util.opengl.EGL;

/**
 * One interaction state of Editor2D, receiving its render and input events until terminate is
 * called.
 */
public abstract class Mode {
	
	public final Editor2D editor;

	public Mode(Editor2D e){
		
		this.editor = e;
	}

	/**Renders the {@link Mode} on the {@link EGL}.*/
	public abstract void render(EGL<?> egl);
	
	/**Handles Mouse Events.*/
	public abstract void mouse(MouseEvent e);
	
	/**Handles Key Events.*/
	public abstract void key(KeyEvent e);
	
	/**Unloads the {@link Mode}.
	 * 
	 *  @param cancel - <code>true</code> if the {@link Mode} should simulate being cancelled,
	 *  <code>false</code> otherwise.*/
	public abstract void terminate(boolean cancel);
	
	/**Handles Mouse Wheel Events.*/
	public boolean wheel(MouseWheelEvent e){
		
		// Default: wheel events are not consumed.
		return false;
	}
	
	/**Whether the highlighted object should be updated while this {@link Mode} is active.*/
	public abstract boolean shouldUpdateHighlight();
}
