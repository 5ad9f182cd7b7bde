package bogus.minigame;

import bogus.core.CoreParams;
import bogus.core.flow.ChangeMinigameException;
import bogus.core.flow.ReturnToMapException;
import bogus.core.flow.WinMinigameException;

import java.awt.event.KeyEvent;

import owg.util.editor2d.entity.Disposable;

public interface MinigameBase extends Disposable {
	void init();

	CoreParams getCoreParams();

	void step() throws //
	ChangeMinigameException, //
	WinMinigameException, //
	ReturnToMapException;

	void render();

	@Override
	void dispose(boolean isOpenGLThread);

	void completed();

	/**
	 * @return null -> minigame will never be pausable.
	 */
	PauseManager getPauseManager();

	/**
	 * Minigame wants to go over the usual pause mechanism? This method should
	 * be overridden.
	 *
	 * @return Whether or not in the minigame instance, anything can be paused
	 */
	default boolean canPause() {
		return true;
	}

	default boolean isPaused() {
		PauseManager p = getPauseManager();
		if (p != null && p.isPaused()) return true;
		else return false;
	}

	/**
	 * F4 with no modifiers, or Alt+Enter, toggles fullscreen.
	 */
	default boolean isFullscreenKeyEvent(KeyEvent e) {
		if ((e.getKeyCode() == KeyEvent.VK_F4 && e.getModifiers() == 0) || (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiers() == KeyEvent.ALT_MASK)) return true;
		else return false;
	}
}
