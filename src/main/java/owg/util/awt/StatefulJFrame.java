package owg.util.awt;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * A JFrame that listens to its own window events and remembers its window state (normal,
 * iconified, maximized). Subclasses override the window event methods they need; closing the
 * window calls windowClosing, which disposes the frame unless overridden.
 */
public class StatefulJFrame extends JFrame implements WindowListener, WindowStateListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Volatile, so a read from any thread sees the state from the latest event.
	 */
	private volatile int windowState = NORMAL;
	
	public StatefulJFrame(String title) {
		super(title);
		// Closing does nothing by itself. windowClosing, registered below, disposes the frame, so
		// a subclass can override it to keep the window open.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(this);
		addWindowStateListener(this);
	}
	
	/**
	 * @return The latest window state, a bit mask of Frame.ICONIFIED, MAXIMIZED_HORIZ and
	 * MAXIMIZED_VERT; NORMAL is 0.
	 */
	public int getWindowState() {
		return windowState;
	}
	
	@Override
	public void windowStateChanged(WindowEvent e) {
		windowState = e.getNewState();
	}
	
	@Override
	public void windowClosing(WindowEvent e) {
		dispose();
	}
	
	@Override
	public void windowIconified(WindowEvent e) {
		// These events change only the ICONIFIED bit and keep any maximized bits.
		windowState |= ICONIFIED;
	}
	
	@Override
	public void windowDeiconified(WindowEvent e) {
		windowState &= ~ICONIFIED;
	}
	
	@Override
	public void windowOpened(WindowEvent e) {
	}
	
	@Override
	public void windowClosed(WindowEvent e) {
	}
	
	@Override
	public void windowActivated(WindowEvent e) {
	}
	
	@Override
	public void windowDeactivated(WindowEvent e) {
	}
}
