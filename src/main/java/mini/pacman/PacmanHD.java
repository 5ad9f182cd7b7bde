/*
 * Pacman minigame variant that always starts in 3D mode.
 */
package mini.pacman;

public class PacmanHD extends Pacman {
	public PacmanHD() {
		super(true);
	}
}
