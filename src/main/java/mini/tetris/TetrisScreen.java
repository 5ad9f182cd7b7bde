/*
 * Contract for a Tetris screen: timing, skin, position, owner, pause and stop state, and an
 * optional dispose.
 */
package mini.tetris;

import owg.util.euclidian.V2D;

public interface TetrisScreen {
	public boolean canPause();

	public SkinManager getSkinManager();

	public long getTime();

	public V2D position();

	public Tetris tetris();

	public boolean isStopped();

	default public void dispose() {
	}
}
