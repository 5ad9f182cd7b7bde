/*
 * The target character. It registers itself as the minigame's single Bogus on construction so Ball
 * can find it, and unregisters on destroy.
 */
package mini.basket;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Bogus extends OwgEntity2D implements Ephemeral {

    long timer = 0;
    public double radius = 16;

    public Bogus(V2D pos) {
        super(pos);
        Basket.instance().registerIndividual(this);

        texture = TextureLib.tex("bogus");
        xScale = 0.5f;
        yScale = xScale;
    }

    @Override
    public void destroy() {
        Basket.instance().unregisterIndividual(this);
        super.destroy();
    }

    @Override
    public void step() {
        super.step();
        // Sways within ±0.2 radians, with a period of 60π, about 188 steps.
        angle = Math.sin(timer / 30.0) / 5.0;
        timer++;
    }
}
