/*
 * Keeps an entity on the mouse pointer, copying the pointer position on every step. It draws
 * either its own sprite or, while holding one, a small worm beside the pointer with its info card
 * and allele badge. As a WormHolder it has a single slot: receiving a worm while already holding
 * one hands the old worm back to the giver.
 */
package mini.worms;

import bogus.userInput.Input;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

public class Mouse extends Entity implements WormHolder {
    private Worm worm;

    public Mouse() {
        super(Input.mouseX, Input.mouseY);
        sprite = new Sprite("mouse", Compass.NORTHWEST);
        setDepth(-100);
    }

    @Override
    public void step() {
        x = Input.mouseX;
        y = Input.mouseY;
    }

    @Override
    public void render() {
        if (worm == null) {
            sprite.render(0, x, y, 1, 1, 0, ColorF.WHITE);
        } else {
            // The worm is drawn offset by (32, 40) at scale 0.2, with its info below and its
            // allele to the northeast, and without a clothespin.
            worm.render(x + 32, y + 40, 0.2f, 0, Worm.INFO_SOUTH_MOUSE, Worm.ALLELE_NORTHEAST, false);
        }
    }

    /**
     * @return The worm attached to the mouse
     */
    public Worm sniffWorm() {
        return worm;
    }

    public boolean hasWorm() {
        if (worm != null) {
            return true;
        }
        return false;
    }

    @Override
    public Worm giveWorm() {
        // Empties the slot and returns what it held, which is null when nothing was held.
        Worm temp = worm;
        worm = null;
        return temp;
    }

    @Override
    public boolean receiveWorm(Worm w, WormHolder h) {
        if (worm != null) {
            // A swap rather than a refusal: the held worm goes back to h before w is taken, so
            // this always returns true.
            h.receiveWorm(worm, this);
        }
        worm = w;
        return true;
    }
}
