/*
 * Registers the pogo minigame: it builds a fresh Pogo game when asked, describes its story text
 * and keys, ties the game to World.POGO, and during initialization creates the medal kept in the
 * static win field.
 */
package mini.pogo;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class PogoSpawner extends DetailedMinigameSpawner {

    /**
     * Set only by initialize, so it stays null until the spawner has been initialized.
     */
    public static Medal win;

    @Override
    public MinigameBase makeMinigameInstance() {
        return new Pogo();
    }

    @Override
    protected Controls getControls() {
        // Key codes: 37 = left arrow, 39 = right arrow, 38 = up arrow
        return new Controls("Bogus utilizes his tie as a pogo stick in Borgus' pristine air palace. Aid Bogus in shattering all of Borgus' self-indulgent statues!",
                new Key(37, "Move Left"),
                new Key(39, "Move Right"),
                new Key("Hold", 38, "Bounce Higher"));
    }

    @Override
    public byte[] getCursors() {
        return new byte[]{ 5, 6 };
    }

    @Override
    public World getAssociatedWorld() {
        return World.POGO;
    }

    @Override
    protected void initialize(MinigameSpawnerInitializationContext g) {
        win = g.medal("Good work!");
    }

}
