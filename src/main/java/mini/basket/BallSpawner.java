/*
 * An editor-placed marker drawn with the ball image. When the level starts, it creates a Ball at a
 * copy of its position and removes itself.
 */
package mini.basket;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class BallSpawner extends OwgEntity2D implements Placeable2D, Startable2D {

    public BallSpawner(V2D pos) {
        super(pos);
        texture = TextureLib.tex("ball");
        xScale = 0.5f;
        yScale = xScale;
    }

    @Override
    public void start() {
        new Ball(pos.clone());
        destroy();
    }

}
