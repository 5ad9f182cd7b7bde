/*
 * Wraps one skin and preloads it when constructed. start stores the skin's start delay, and step
 * counts it down and calls startMusic on every step once it reaches zero.
 */
package mini.tetris;

/**
 * Fixed skin manager. Plays a non-changing skin forever.
 */
public class FixedSkinManager implements SkinManager {
	private Skin skin;
	int time;
	
	public FixedSkinManager(Skin s) {
		this.skin = s;
		s.preload();
	}
	
	@Override
	public void start(TetrisScreen s) {
		time = skin.start(s);
	}

	@Override
	public void step(TetrisScreen s) {
		time--;
		if (time <= 0)
			skin.startMusic();
	}

	@Override
	public float getBlend() {
		return 1;
	}

	@Override
	public Skin currSkin() {
		return skin;
	}

	@Override
	public Skin prevSkin() {
		return null;
	}
	
	@Override
	public void destroy() {
		skin.destroy();
	}
}
