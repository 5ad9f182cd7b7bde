package mini.legs;

import bogus.minigame.MinigameBase;

import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

/**
 * The icy variant: same controls as LegsSpawner, the ice level and its own medal, which the cocoa
 * ending awards.
 */
public class IceLegsSpawner extends LegsSpawner
{
    /**
     * This hides LegsSpawner.win. Only code that names IceLegsSpawner.win reaches this medal.
     */
    public static Medal win;

    @Override
    public MinigameBase makeMinigameInstance()
    {
        return new Legs(true);
    }

    @Override
    protected String description()
    {
        return "Borgus braves the frozen outdoors for a mug of hot cocoa.";
    }

    @Override
    public World getAssociatedWorld()
    {
        return World.ICELEGS;
    }

    @Override
    protected void initialize(MinigameSpawnerInitializationContext context)
    {
        // Does not call super, so this spawner registers only the icy medal.
        win = context.medal("Warm at last");
    }
}
