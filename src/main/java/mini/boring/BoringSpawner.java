/*
 * Supplies a Boring minigame and its controls screen: fun() picks the mode passed to the game and
 * description() the text shown with the controls. Subclasses swap only these hooks, since
 * getControls is final. initialize stores this spawner's medal in the static win field.
 */
package mini.boring;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class BoringSpawner extends DetailedMinigameSpawner {
    public static Medal win;

    protected boolean fun() {
        return false;
    }

    protected String description() {
        return "????????????";
    }

    public MinigameBase makeMinigameInstance() {
        return new mini.boring.Boring(fun());
    }

    protected final Controls getControls() {
        return new Controls(description(), new MultiMapping(MultiMapping.ANY_KEY, "Move Right"));
    }

    public byte[] getCursors() {
        return new byte[]{5, 6};
    }

    @Override
    public World getAssociatedWorld() {
        return World.BORING;
    }

    protected void initialize(final MinigameSpawnerInitializationContext context) {
        win = context.medal("Sweet game!");
    }
}
