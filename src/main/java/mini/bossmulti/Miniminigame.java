/*
 * Contract for a minigame driven by input, step and render calls; step ends the game by throwing
 * GameOverException carrying a score.
 */
package mini.bossmulti;

import owg.util.editor2d.entity.Disposable;

public interface Miniminigame extends Disposable{
	
	public static class GameOverException extends Exception{
		
		private static final long serialVersionUID = -7225833724349324092L;
		final int score;
		
		protected GameOverException(int score){
			this.score = score;
		}
	}
	
	public void input(boolean firstStep);
	
	public void step(Minimanager man) throws GameOverException;
	
	public void render(float interp, boolean firstStep);

}
