/*
 * Registers the Legs minigame: it creates the non-icy variant, describes it, maps the arrow keys
 * to foot movement and space to switching feet, and creates the "Great purchase!" medal during
 * initialization.
 */
package mini.legs;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;
import bogus.minigame.detail.controls.MultiMapping;

import java.awt.event.KeyEvent;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class LegsSpawner extends DetailedMinigameSpawner
{
    public static Medal win;
    
    @Override
    public MinigameBase makeMinigameInstance()
    {
        // Passing false makes the editor open levels/intro.dat first.
        return new Legs(false);
    }

    protected String description()
    {
        return "Borgus decides to make an important purchase using change found in his couch.";
    }

    @Override
    protected final Controls getControls()
    {
        return new Controls(
                this.description(),
                new MultiMapping(MultiMapping.ARROW_KEY_MOVEMENT, "Move Foot"),
                new Key(KeyEvent.VK_SPACE, "Switch Foot"));
    }

    @Override
    public byte[] getCursors()
    {
        return new byte[] { 6, 2 };
    }

    @Override
    public World getAssociatedWorld()
    {
        return World.LEGS;
    }

    @Override
    protected void initialize(MinigameSpawnerInitializationContext context)
    {
        // Kept static so game code can award it through LegsSpawner.win.
        win = context.medal("Great purchase!");
    }
}
