/*
 * Registers the island minigame with the world. It builds a fresh Island per launch, declares a
 * one-button control scheme and cursor, and ties the game to World.ISLAND. It stores the medal
 * obtained at initialization in the static win.
 */
package mini.island;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class IslandSpawner extends DetailedMinigameSpawner {
    public static Medal win;

    @Override
    public MinigameBase makeMinigameInstance() {
        return new Island();
    }

    @Override
    protected Controls getControls() {
        return new Controls("Bogus experiences culture shock.", new Button(1, "Interact"));
    }

    @Override
    public byte[] getCursors() {
        return new byte[] {5};
    }

    @Override
    public World getAssociatedWorld() {
        return World.ISLAND;
    }

    @Override
    protected void initialize(MinigameSpawnerInitializationContext g) {
        win = g.medal("The Secret Behind the Door...");
    }
}
