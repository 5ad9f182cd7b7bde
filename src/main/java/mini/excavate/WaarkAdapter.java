/*
 * Bridges AWT input to a Waark frame manager: the constructor builds a 9-point SansSerif font,
 * installs it as the skin's default font and registers this object with Input for keyboard, mouse,
 * motion and wheel events. Every handler forwards its event to the manager unless the minigame is
 * paused, so paused input never reaches the frames. destroy() unregisters all four listeners and
 * should be called when the adapter is dropped, or Input keeps delivering events to it; render()
 * draws the frames through the shared GL context.
 */
package mini.excavate;

import bogus.core.BogusCore;
import bogus.minigame.MinigameBase;
import bogus.userInput.Input;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import owg.util.opengl.GLFont;
import owg.util.opengl.TTFFontRenderer;
import owg.waark.WFrameManager;

public class WaarkAdapter implements KeyListener, MouseListener, MouseMotionListener, MouseWheelListener
{
	public final MinigameBase ex;
	public final WFrameManager man;
	public final GLFont defaultFont;
	
	public WaarkAdapter(MinigameBase ex, WFrameManager man) {
		this.ex = ex;
		this.man = man;
		this.defaultFont = new TTFFontRenderer(new Font("SansSerif", Font.PLAIN, 9), man.getSkin().controlText, false);
		// Setting the skin's font here means controls created after construction pick up this font
		// as their default.
		man.getSkin().defaultFont = defaultFont;

		Input.addKeyListener(this);
		Input.addMouseListener(this);
		Input.addMouseMotionListener(this);
		Input.addMouseWheelListener(this);
	}
	
	public void destroy() {
		Input.removeKeyListener(this);
		Input.removeMouseListener(this);
		Input.removeMouseMotionListener(this);
		Input.removeMouseWheelListener(this);
	}
	
	public void render() {
		BogusCore.egl.resetAttribs(-5);
		man.renderFrames(BogusCore.egl);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// Key events are all passed through the same AWT key path; the manager tells typed,
		// pressed and released apart from the event itself.
		if (!ex.isPaused()) {
			man.processAWTKeyEvent(e);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (!ex.isPaused()) {
			man.processAWTKeyEvent(e);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (!ex.isPaused()) {
			man.processAWTKeyEvent(e);
		}
	}
	
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (!ex.isPaused()) {
			man.processAWTMouseWheelEvent(e);
		}
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		if (!ex.isPaused()) {
			man.processAWTMouseEvent(e);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (!ex.isPaused()) {
			man.processAWTMouseEvent(e);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!ex.isPaused()) {
			man.processAWTMouseEvent(e);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!ex.isPaused()) {
			man.processAWTMouseEvent(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (!ex.isPaused()) {
			man.processAWTMouseEvent(e);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (!ex.isPaused()) {
			man.processAWTMouseEvent(e);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (!ex.isPaused()) {
			man.processAWTMouseEvent(e);
		}
	}
}
