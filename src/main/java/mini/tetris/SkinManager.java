package mini.tetris;

/**
 * Decides which Skin a screen shows and when it changes; while getBlend() is below 1 the previous
 * skin is still fading out.
 */
public interface SkinManager {
	public void start(TetrisScreen s);

	public void step(TetrisScreen s);

	/**
	 * At 1 or above no blend is drawn; Tetris then draws only the current skin.
	 */
	public float getBlend();

	public Skin currSkin();

	/**
	 * May be null, and Tetris then draws only the current skin.
	 */
	public Skin prevSkin();

	public void destroy();
}
