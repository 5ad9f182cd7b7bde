package bogus.minigame;

import bogus.core.BogusCore;
import bogus.core.CoreParams;

/**
 * Sits on top of any number of actual minigames, carries the core through, and
 * allows for several minigames to be played consecutively.
 */
public class ConcatenatedMinigame implements MinigameBase {

	/**
	 * Set by init and cleared by dispose; null when no instance is active.
	 */
	protected static ConcatenatedMinigame me = null;

	public static ConcatenatedMinigame instance() {
		return me;
	}

	/**
	 * Returns the current instance cast to the given subclass.
	 */
	public static <T extends ConcatenatedMinigame> T instance(Class<T> minigame) {
		return minigame.cast(me);
	}

	MinigameBase minigames[];
	int current = -1;

	// 0: not initialized, 1: init() called, 2: core params handed out
	byte initd;

	public ConcatenatedMinigame(MinigameBase... minigames) {
		this.minigames = minigames;

		initd = 0;
		setCurrent(0);
	}

	public void advance() {
		setCurrent(current + 1);
	}

	/**
	 * Disposes the old minigame first. The next one is only set up here once core params have been
	 * handed out; before that, init and getCoreParams handle it.
	 */
	private void setCurrent(int index) {
		if (current >= 0) current().dispose(true);
		current = index;

		assert (initd != 1) : "initd cannot be 1 here!";
		if (initd == 2) {
			current().init();
			BogusCore.setCoreParams(current().getCoreParams());
			BogusCore.resetAnimatorTiming();
		}
	}

	/**
	 * No bounds check; advancing past the last minigame throws.
	 */
	private MinigameBase current() {
		return minigames[current];
	}

	@Override
	public void init() {
		me = this;
		assert (initd == 0) : "initd should be 0, but was " + initd;
		initd = 1;
		current().init();
	}

	@Override
	public CoreParams getCoreParams() {
		assert (initd == 1) : "initd should be 1, but was " + initd;
		initd = 2;
		return current().getCoreParams();
	}

	@Override
	public void step() {
		current().step();
	}

	@Override
	public void render() {
		current().render();
	}

	@Override
	public void dispose(boolean isGLThread) {
		current().dispose(isGLThread);
		me = null;
	}

	@Override
	public void completed() {
	}

	@Override
	public PauseManager getPauseManager() {
		return current().getPauseManager();
	}

}
