/*
 * Variant of BoringSpawner that turns fun() on and swaps the description, world and medal.
 */
package mini.boring;

import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class FunSpawner extends BoringSpawner {
    /**
     * Hides BoringSpawner.win, so each spawner's medal lands in its own static field.
     */
    public static Medal win;

    protected boolean fun() {
        return true;
    }

    protected String description() {
        return "!!!!!!!!!!!!";
    }

    @Override
    public World getAssociatedWorld() {
        return World.FUN;
    }

    protected void initialize(final MinigameSpawnerInitializationContext context) {
        win = context.medal("Wow...");
    }
}
