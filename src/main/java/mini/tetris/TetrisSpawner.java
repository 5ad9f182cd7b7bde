/*
 * Sets up the Tetris minigame for the world. It creates Tetris instances, supplies the intro text
 * and key list shown as controls, and links the game to World.TETRIS. In initialize, it takes a
 * rising high-score counter and three medals from the context. It then sets the score each medal
 * needs.
 */
package mini.tetris;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.Key;

import java.awt.event.KeyEvent;

import world.DetailedMinigameSpawner;
import world.IncreasingCounter;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class TetrisSpawner extends DetailedMinigameSpawner {

    static IncreasingCounter highscore;
    public static Medal win0;
    public static Medal win1;
    public static Medal win2;

    @Override
    public MinigameBase makeMinigameInstance() {
        return new Tetris();
    }

    protected Controls getControls() {
        final String msg = "Borgus has perfected his game design skills and challenges Bogus to play the new falling block puzzle game.";
        return new Controls(msg,
                new Key(KeyEvent.VK_LEFT, "Move left"),
                new Key(KeyEvent.VK_RIGHT, "Move Right"),
                new Key(KeyEvent.VK_DOWN, "Drop"),
                new Key(KeyEvent.VK_Z, "Rotate left"),
                new Key(KeyEvent.VK_X, "Rotate right"),
                new Key(KeyEvent.VK_C, "Hard drop"));
    }

    public byte[] getCursors() {
        return new byte[] { 6, 5 };
    }

    @Override
    public World getAssociatedWorld() {
        return World.TETRIS;
    }

    @Override
    protected void initialize(MinigameSpawnerInitializationContext g) {
        // The medals are tied to the highscore counter at 16, 128 and 256. All four static fields
        // stay null until initialize runs.
        highscore = g.increasingCounter();
        win0 = g.medal("An attempt was made", Medal.Value.SMALL);
        win1 = g.medal("OK+", Medal.Value.NORMAL);
        win2 = g.medal("Great jobber", Medal.Value.NORMAL);
        g.scoreWithReadableIntCounter(highscore, win0, 16);
        g.scoreWithReadableIntCounter(highscore, win1, 128);
        g.scoreWithReadableIntCounter(highscore, win2, 256);
    }

}
