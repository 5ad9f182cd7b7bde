/*
 * Minigame spawner for the motor vehicles world: it builds DMV instances, supplies the control
 * text and mouse-interaction hint, cursors and associated world, and registers the license medal
 * when initialized.
 */
package loc.dmv;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class DMVSpawner extends DetailedMinigameSpawner {

    /**
     * Null until initialize registers the medal.
     */
    public static Medal license;

    @Override
    public MinigameBase makeMinigameInstance() {
        return new DMV();
    }

    @Override
    protected Controls getControls() {
        return new Controls("Order or renew your driver's license at your local Department of Motor" +
                " Vehicles.", bogus.minigame.detail.controls.Button.MOUSE_TO_INTERACT);
    }

    @Override
    public byte[] getCursors() {
        return new byte[]{5, 2};
    }

    @Override
    public World getAssociatedWorld() {
        return World.DMV;
    }

    @Override
    protected void initialize(MinigameSpawnerInitializationContext g) {
        license = g.medal("Received License!");
    }
}
