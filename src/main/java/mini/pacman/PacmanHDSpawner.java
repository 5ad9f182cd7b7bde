/*
 * Spawns the 3D Pacman while inheriting PacmanSpawner's arrow-key controls and cursor, with its
 * own description, world and medal.
 */
package mini.pacman;

import bogus.minigame.MinigameBase;

import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class PacmanHDSpawner extends PacmanSpawner {
	public static Medal hdWin;

	@Override
	public MinigameBase makeMinigameInstance() {
		return new Pacman(true);
	}

	@Override
	protected String description() {
		return "Bogus has the ghost meat cravings again.";
	}

	@Override
	public World getAssociatedWorld() {
		return World.PACMAN_HD;
	}

	@Override
	protected void initialize(MinigameSpawnerInitializationContext g) {
		// Registers this variant's medal and keeps it in the static hdWin.
		hdWin = g.medal("Pikmin");
	}
}
