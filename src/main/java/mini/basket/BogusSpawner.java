/*
 * An editor-placed marker drawn with the Bogus image. When the level starts, it creates a Bogus at
 * a copy of its position and removes itself.
 */
package mini.basket;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class BogusSpawner extends OwgEntity2D implements Placeable2D, Startable2D {

    public BogusSpawner(V2D pos) {
        super(pos);
        texture = TextureLib.tex("bogus");
        xScale = 0.5f;
        yScale = xScale;

    }

    @Override
    public void start() {
        new Bogus(pos.clone());
        destroy();
    }
}
