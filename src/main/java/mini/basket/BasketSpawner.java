/*
 * Describes this minigame to the world. It ties the minigame to World.BASKET, registers its win
 * medal during initialize, creates a fresh Basket per play and supplies the control help shown to
 * the player. The listed keys match Ball's handling: Left and Right rotate the launch angle,
 * holding and releasing Up charges and launches, and Down flips the aim around.
 */
package mini.basket;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class BasketSpawner extends DetailedMinigameSpawner {

    /**
     * Static, and set only in initialize, so it stays null until initialize has run.
     */
    public static Medal winMedal;

    @Override
    public World getAssociatedWorld() {
        return World.BASKET;
    }

    @Override
    protected void initialize(MinigameSpawnerInitializationContext context) {
        winMedal = context.medal("I feel better");
    }

    @Override
    public MinigameBase makeMinigameInstance() {
        return new Basket();
    }

    @Override
    protected Controls getControls() {
        return new Controls(
                "Bogus becomes ill.",
                new MultiMapping("Left/Right Arrows", "Adjust angle", new Key[]{new Key(VK_LEFT, ""), new Key(VK_RIGHT, "")}),
                new Key("Hold & Release", VK_UP, "Launch"),
                new Key(VK_DOWN, "Quick Turn(TM)")
        );
    }

    @Override
    public byte[] getCursors() {
        return new byte[]{5};
    }
    
    
}
