/*
 * A solid tile tagged 1, the tag Bogus's movement treats as a wall, floor or ceiling. It uses the
 * shared block mask for both collision and editor hit tests. It draws offset by 16 in each axis,
 * precomputed once because it never moves.
 */
package mini.pogo;

import fenlanix.deprecated.Entity;

import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Block extends Entity implements Touchable2D {
    private static final float XSC = 0.14847161572052402f;
    private static final float YSC = 0.14529914529914532f;
    private final double xx;
    private final double yy;
    
    public Block(V2D pos) {
        this(pos, -5);
    }
    
    public Block(V2D pos, int depth) {
        super(pos);
        setTag(1);
        mask = Pogo.BLOCKMASK;
        xx = x + 16;
        yy = y + 16;
        setDepth(depth);
    }

    @Override
    public void step() {
        
    }

    @Override
    public boolean touches(double x, double y) {
        return mask.contains(this, x, y);
    }

    @Override
    public void render() {
        Pogo.me.BLOCKSPRITE.render(0, xx, yy, XSC, YSC, 0, ColorF.WHITE);
    }
    
}
