/*
 * A short-lived heal sprite with a random drift plus a push along y, slowed by drag and an
 * opposing y pull each step, fading until it destroys itself.
 */
package mini.basket;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class HealParticle extends OwgEntity2D implements Ephemeral {

    public HealParticle(V2D pos) {
        super(pos);
        texture = TextureLib.tex("heal");
        xScale = 0.33f;
        yScale = xScale;

        imageSpeed = 0.33f;

        speed.set(V2D.unitRandom()).multiply(Math.random() * 2);
        speed.add(0, 1);
    }

    @Override
    public void step() {
        speed.accelerate(-0.1);
        // With the initial +1 on y, the −0.12 per step turns the vertical drift around after
        // roughly eight steps.
        speed.add(0, -0.12);

        super.step();

        // Requires color to be a ColorFMutable. Alpha drops by 1/90 per step, so a particle
        // starting at alpha 1 is destroyed after about 91 steps.
        float[] c = ((ColorF.ColorFMutable) color).c;
        c[3] = (float) (c[3] - 1.0 / 90.0);
        if (color.getAlpha() < 0)
            destroy();
    }

}
