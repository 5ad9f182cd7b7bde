/*
 * Shows a payout screen after a money scene: win() plays the small or big money scene and, when it
 * ends, switches to a Winnings screen. Each logic tick moves up to 5 from the pending winnings
 * into the pet's money. A 60-tick result phase follows, then Menu.menuStack is popped without
 * reset; confirm pays out the rest at once. The observe scene loops underneath and is ticked and
 * drawn with it.
 */
package mini.pet.displayable;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import mini.pet.Device;
import mini.pet.Pet;
import mini.pet.displayable.menu.Menu;
import mini.pet.scene.Scene;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;

public class Winnings implements Displayable {

    public static void win(final int winnings, final boolean big) throws DisplayableChangedException {
        final Scene get = Pet.instance(Pet.class).scenes.get(big ? "get much money" : "get money");
        get.onEnd = () -> new Winnings(winnings).throwChange();
        get.throwChange();
    }

    private final Clip clang = Audio.getClip("money");
    private final Sprite money = new Sprite("money", Compass.WEST);

    /**
     * A clang every 2 transfer ticks; the +amount label stays for the first 30 of the 60 result
     * ticks.
     */
    private static final int PLAY_EVERY = 2, RESULT_SHOW = 60;

    private final int initialWinnings;
    private int winnings, resultTimer = RESULT_SHOW, playTimer = 0;

    private Winnings(final int winnings) {
        this.initialWinnings = winnings;
        this.winnings = winnings;
        observe.resetAndAttach();
        observe.setLooping(true);
    }

    @Override
    public void reset() {}

    @Override
    public void attach() {}

    @Override
    public void forward() throws DisplayableChangedException {}

    @Override
    public void backward() throws DisplayableChangedException {}

    @Override
    public void cancel() throws DisplayableChangedException {}

    @Override
    public void confirm() throws DisplayableChangedException {
        if (winnings > 0) {
            transfer(winnings);
        }
    }

    /**
     * Caps the request at what remains; e.g. 12 pending is paid as 5, 5, then 2 over three ticks.
     */
    private void transfer(int transfer) {
        transfer = Math.min(winnings, transfer);
        winnings -= transfer;
        p.status.money += transfer;
    }

    @Override
    public void logic() throws DisplayableChangedException {
        observe.logic();
        if (winnings > 0) {
            transfer(5);
            if (++playTimer >= PLAY_EVERY) {
                clang.play();
                playTimer = 0;
            }
        } else if (resultTimer > 0) {
            // The kiss sound plays once, on the first result tick.
            if (resultTimer == RESULT_SHOW) {
                Audio.play("kiss", null, 1, null, 1);
            }
            --resultTimer;
        } else {
            Menu.menuStack.pop().throwChange(false);
        }
    }

    @Override
    public boolean updateDisplay() {
        // Always true because the counter and the observe scene change every tick.
        return true;
    }

    private final Sprite bg = new Sprite("Money Zone", Compass.NORTHWEST);
    private final Pet p = Pet.instance(Pet.class);
    /**
     * Declared after p because field initializers run in textual order; the constructor body then
     * resets, attaches and loops it.
     */
    private final Scene observe = p.scenes.get("observe");

    @Override
    public void display() {
        bg.render(0, 0, 0);
        p.font.setColor(p.getOutline().source);
        final MatrixStack mv = BogusCore.egl.modelviewMatrix();
        mv.push();
        mv.translated(8, 30, 0);
        Device.borglars(mv, money, p);
        if (resultTimer > RESULT_SHOW / 2) {
            // Places the label right of the money digits, using their current count plus 26
            // pixels.
            mv.translated(
                          Pet.digitWidth(Integer.toString(p.status.money)
                              .length()) + 26,
                          14,
                          0);
            Device.text(p,
                        "+" + Integer.toString(initialWinnings),
                        Compass.NORTHEAST);
        }
        mv.pop();
        observe.display();
    }

}
