/*
 * A wall brick drawn at its position with one of several sprite frames chosen by its style. Unlike
 * Block, it sets no tag. Its shared mask answers the editor's touch test.
 */
package mini.pogo;

import fenlanix.deprecated.Entity;

import owg.util.data.property.Property;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Brick extends Entity implements Touchable2D {
    private static final float XSC = 0.2819383259911894f;
    private static final float YSC = 0.28070175438596495f;
    
    /**
     * Each style maps to a frame index in the brick sprite; FULL (frame 0) is the default used by
     * the single-argument constructor.
     */
    private static enum Style {
        FULL(0),
        BOTTOM(1),
        TOP(2),
        LEFT(3),
        RIGHT(4),
        LEFT2(5),
        RIGHT2(6),
        LEFT3(7),
        RIGHT3(8),
        CLUSTER(9);
        
        public int image;
        Style(int image) {
            this.image = image;
        }
    }
    
    /**
     * Held in a Property whose change function returns the new value as is, so an assigned style
     * is kept unchanged.
     */
    private final Property<Style> style;
    
    public Brick(V2D pos) {
        this(pos, Style.FULL);
    }
    
    public Brick(V2D pos, Style style) {
        super(pos);
        mask = Pogo.BRICKMASK;
        setDepth(5);
        this.style = new Property<Style> ((prop,f,t) -> t,
                style);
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
        Pogo.me.BRICKSPRITE.render(style.get().image, x, y, XSC, YSC, 0, ColorF.WHITE);
    }
    
}
