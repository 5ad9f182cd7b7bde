package owg.util.editor2d;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.EventObject;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import owg.util.euclidian.V2D;

/**
 * Handles events such as keyboard input and mouse actions, and sends responses to the 2D editor and
 * its related subcomponents.
 */
@SuppressWarnings("unused")
public class Editor2DEventHandler implements AWTEventListener, MouseListener, MouseMotionListener, MouseWheelListener {
	/** The {@link Editor2D} which this <code>Editor2DEventHandler</code> is linked to */
	public final Editor2D editor;
	
	/** The <code>V2D</code> which stores the current location of the mouse cursor */
	private V2D mouse = new V2D();
	
	/**
	 * Creates a new <code>Editor2DEventHandler</code> and attaches it to the editor's main panel
	 * and to the global key event stream.
	 * @param editor The <code>Editor2D</code> which is linked to this <code>Editor2DEventHandler</code>
	 */
	public Editor2DEventHandler(Editor2D editor) {
		this.editor = editor;
		
		editor.mainPanel.addMouseListener(this);
		editor.mainPanel.addMouseWheelListener(this);
		editor.mainPanel.addMouseMotionListener(this);
		
		// A global key listener sees key events from every window of the application, so destroy
		// must be called to unregister it.
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
	}
	
	/**
	 * Detaches all listener(s) from the editor.
	 */
	public void destroy() {
		this.editor.mainPanel.removeMouseListener(this);
		this.editor.mainPanel.removeMouseWheelListener(this);
		this.editor.mainPanel.removeMouseMotionListener(this);
		
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
	}
	
	@Override
	public void eventDispatched(AWTEvent event) {
		// ignore key events belonging to a text field/combo box:
		//    we don't want the user to edit their object and fight the special keybindings for the editor
		KeyEvent evt = (KeyEvent)event;
		// Key events bypass isNotSourcedFromEditorUi only for these components; all other key
		// events still go through the window check in enqueue.
		if (evt.getSource() instanceof JTextComponent
				|| evt.getSource() instanceof JComboBox) {
			return;
		} else {
			this.enqueue(evt);
		}
	}
	
	@Override public void mouseWheelMoved(MouseWheelEvent e) { this.enqueue(e); }

	@Override public void mouseClicked(MouseEvent e) { this.enqueue(e); }
	@Override public void mouseEntered(MouseEvent e) { this.enqueue(e); }
	@Override	public void mouseExited (MouseEvent e) { this.enqueue(e); }
	@Override public void mousePressed (MouseEvent e) { this.enqueue(e); }
	@Override public void mouseReleased(MouseEvent e) { this.enqueue(e); }
	
	/**
	 * Updates the <code>Editor2DEventHandler</code>'s mouse position to the actual location of the
	 * mouse cursor.
	 */
	public void updateMouse() {
		Point p = MouseInfo.getPointerInfo().getLocation();
		
		// getLocationOnScreen throws if the panel is not showing, so this must only be called
		// while the editor is visible.
		Point panelOrigin = this.editor.mainPanel.getLocationOnScreen();
		p.x -= panelOrigin.x;
		p.y -= panelOrigin.y;
		
		this.mouse.set(this.editor.camera.winToWorld(
				   p.x, p.y, this.editor.mainPanel.getWidth(), this.editor.mainPanel.getHeight()));
	}
	
	/**
	 * @param autoUpdate Set to <code>true</code> if the mouse position should be updated to the mouse
	 *        location of right now, before returning a value, otherwise the most recent update will be
	 *        returned
	 * @return The world position of the mouse cursor
	 */
	public V2D getMousePosition(boolean autoUpdate) {
		if (autoUpdate) {
			this.updateMouse();
		}
		
		// A copy is returned so callers may modify it, as correctToGrid does, without changing the
		// stored mouse position.
		return this.mouse.clone();
	}
	
	/**
	 * @param autoUpdate Set to <code>true</code> if the mouse position should be updated to the mouse
	 *        location of right now, before returning a value, otherwise the most recent update will be
	 *        returned
	 * @return The world position of the mouse cursor, adjusted to the editor's snap settings
	 */
	public V2D getSnappedMouse(boolean autoUpdate) {
		return this.correctToGrid(this.getMousePosition(autoUpdate));
	}

	
	/**
	 * Adjusts a position so it is on the editor's grid.
	 * @param position The original position
	 * @return The snapped position, using the snap point defined by the editor's settings
	 * @see Editor2DEventHandler#correctToGrid(V2D, boolean)
	 */
	public V2D correctToGrid(V2D position) {
		return this.correctToGrid(position, this.editor.settings.nwSnap.get());
	}
	
	/**
	 * Adjusts a position so it is on the editor's grid, using a given snap point.
	 * @param position The original position
	 * @param nwSnap <code>true</code> to snap down to the northwest grid corner, <code>false</code> to snap
	 *        to the nearest grid point
	 * @return The snapped position
	 */
	public V2D correctToGrid(V2D position, boolean nwSnap) {
		int snap;
		
		if (this.editor.settings.snapEnabled.get()) {
			snap = this.editor.settings.snapWidth.get();
			// A zero or negative snap size leaves that axis unchanged, which also avoids dividing
			// by zero.
			if (snap > 0) {
				position.p[0] = this.correctToGrid(position.p[0], snap, nwSnap);
			}
			
			snap = this.editor.settings.snapHeight.get();
			if (snap > 0) {
				position.p[1] = this.correctToGrid(position.p[1], snap, nwSnap);
			}
		}
		
		if (this.editor.settings.snapInteger.get()) {
			// Applied after grid snapping, so a fractional grid result is still floored.
			position.p[0] = Math.floor(position.p[0]);
			position.p[1] = Math.floor(position.p[1]);
		}
		
		return position;
	}

	/**
	 * Adjusts a number so it is a multiple of a grid value, using only one axis.
	 * @param d The number to adjust
	 * @param gridSize The grid size
	 * @param roundDown If <code>true</code> the number is always rounded down, otherwise it is rounded
	 *        to the nearest grid
	 * @return The adjusted number
	 */
	public double correctToGrid(double d, int gridSize, boolean roundDown) {
		if (roundDown) {
			// Example: d=-5, gridSize=16 gives -16 when rounding down and 0 when rounding to
			// nearest.
			return Math.floor(d / gridSize) * gridSize;
		} else {
			return Math.round(d / gridSize) * gridSize;
		}
	}
	
	@Override
	public void mouseDragged(MouseEvent e) { this.enqueue(e); }
	
	@Override
	public void mouseMoved(MouseEvent e) { this.enqueue(e); }

	private void enqueue(EventObject eventObject) {
		if (this.isNotSourcedFromEditorUi(eventObject))
			return;
		
		this.editor.enqueue(eventObject);
	}
	
	/**
	 * Determines whether or not an <code>EventObject</code> was sourced from the editor's frame or panel.
	 * <p>
	 * Events whose source is not a <code>Component</code> are treated as coming from the editor.
	 * @param eventObject An <code>EventObject</code> to check the source of
	 * @return <code>true</code> if the <code>EventObject</code> <b>was not</b> sourced from the
	 *         editor, <code>false</code> if it <b>was</b>
	 */
	private boolean isNotSourcedFromEditorUi(EventObject eventObject) {
		if (eventObject.getSource() instanceof Component) {
			Window origin = eventObject.getSource() instanceof Window
					? (Window)eventObject.getSource()
					: SwingUtilities.getWindowAncestor(((Component)eventObject.getSource()));
			// Events from any component outside the editor frame and the panel's window are
			// dropped; a component not in a window has a null ancestor and is also dropped unless
			// the frame is null.
			if (origin != this.editor.getFrame()
				&& origin != SwingUtilities.getWindowAncestor(this.editor.mainPanel))
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
}
