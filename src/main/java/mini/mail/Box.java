/*
 * Represents one mailed package with a generated name, a street address and a health value. render
 * picks one of four box models by health and can print the name and address on the box face. open
 * plays a sound, triggers the punch drip and returns the juice model.
 */
package mini.mail;

import audio.Audio;

import bogus.core.BogusCore;

import mini.worms.Worm;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2F;
import owg.util.opengl.ObjModel;

public class Box {

    /**
     * Health thresholds for render: above 10 uses model 0, 6 through 10 uses model 1, 1 through 5
     * uses model 2, and zero or below uses model 3.
     */
    public static final int MAX_HEALTH = 16,
            LOW_HEALTH = 10,
            LOWEST_HEALTH = 5;
    private final String name, address;

    public int health = MAX_HEALTH;
    /**
     * Two random angles of up to about 6.28, the first from rangedRandom and the second from
     * random.
     */
    public V2F startAxis = new V2F((float) Calc.rangedRandom(6.28), (float) Calc.random(6.28));

    public Box() {
        this(Worm.generateName(), address());
    }

    public Box(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public ObjModel open() {
        Audio.play("juice", null, 1.0d, null, 1.0d);
        Mail.me.punch.drip();
        return Mail.me.juice;
    }

    public void render(boolean displayLabel) {
        Mail.me.boxes[health > 0
                ? (health > LOW_HEALTH ? 0
                        : (health > LOWEST_HEALTH ? 1 : 2))
                : 3].render();
        if (displayLabel && health > 0) {
            // The label is drawn in the box's local space. The negative scale flips the font axes,
            // and the address is then drawn 30 text units further along the label's y axis at half
            // size.
            BogusCore.egl.modelviewMatrix().translated(0.72d, 0.9d, 0.524d);
            BogusCore.egl.modelviewMatrix().scalef(-0.005f, -0.005f, 1.0f);
            Mail.me.labelFont.render(BogusCore.egl, name, 0.0f, 0.0f, Compass.NORTHWEST);
            BogusCore.egl.modelviewMatrix().translated(0.0d, 30.0d, 0.0d);
            BogusCore.egl.modelviewMatrix().scalef(0.5f, 0.5f, 1.0f);
            Mail.me.labelFont.render(BogusCore.egl, address, 0.0f, 0.0f, Compass.NORTHWEST);
        }
    }

    /**
     * Builds a string such as "512 Grass Ln." from a random number truncated to int, a random
     * street name and a random suffix.
     */
    public static String address() {
        return (int) Calc.random(10000.0) + " "
                + Calc.choose(new String[]{"Scrimmus", "Grass", "Stoner", "Crab Apple", "Pepper",
                    "Schlock", "Dogg", "Schmitt", "Cottonwood", "Capitol", "Jefferson"})
                + " "
                + Calc.choose(new String[]{"Ave.", "St.", "Rd.", "Blvd.", "Cldsc.", "Ct.", "Ln.", "Dr."});
    }

}
