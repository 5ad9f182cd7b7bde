/*
 * A one-shot lightning strike drawn at Bogus's position. A life counter, advanced once per step,
 * drives a timed sequence that punishes Bogus and then resets the round.
 */
package mini.hug;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Lightning extends Entity {

    private int life = 0;
    /**
     * Chosen at construction. The constructor also reads Hug.me.bogus, so a Bogus must exist.
     */
    private final Shake shake = Hug.me.shake();
    private boolean visible = true;

    public Lightning() {
        super( Hug.me.bogus.x, Hug.me.bogus.y );
        imageSingle = 0;
        sprite = new Sprite("lightning");
        sprite.setOrigin( Compass.SOUTH );
        setDepth( -900 );
    }

    /**
     * Life 1 plays the sound and advances the frame. Life 4 sets PUNISHED and advances again. Life
     * 10 hides the sprite. Life 180, which is three seconds at the 60 steps per second Hug
     * reports, records a death and calls reset.
     */
    public void step() {
        if( life == 1 ) {
            Sound.play("badperson");
            imageSingle++;
        } else if( life == 4 ) {
            Hug.me.bogus.PUNISHED=true;
            imageSingle++;
        } else if( life == 10 ) {
            visible = false;
        } else if( life == 180 ) {
            Graveyard.incrementMassGrave(Killable.BOGUS);
            Hug.me.reset();
        }
        life++;
    }

    public void render() {
        if( visible ) sprite.render( imageSingle, x + shake.x, y + shake.y, Hug.SIZE , Hug.SIZE, (float) ( shake.z / 18 ), ColorF.WHITE );
    }

}
