/*
 * Pickup that starts the cocoa ending the first time it overlaps a tag-7 entity. It marks the game
 * as ending, freezes Borgus through nextLevel, plays a sound, hides itself and spawns CocoaEnding.
 */
package mini.legs;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.euclidian.V2D;

public class Cocoa extends Entity {

    private boolean ending = false;

    public Cocoa(V2D pos) {
        super(pos);
        sprite = new Sprite("cocoamix");
        mask = new Mask(sprite);
    }

    @Override
    public void step() {
        // The ending field makes this run only once, because the hidden pickup may keep colliding.
        if (!ending && Legs.me.collidesWithTag(this, x, y, 7)) {
            Legs.me.ending = true;
            Legs.me.borgus.nextLevel();
            Sound.playPitched("goggles");
            this.setVisible(false);
            ending = true;
            new CocoaEnding();
        }
    }
}
