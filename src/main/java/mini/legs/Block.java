/*
 * Static level block that draws a sprite frame at its position and scale and answers editor hit
 * tests through its collision mask. The constructor fixes depth 5, tag 1 and the shared block
 * mask. A block built with render false stays invisible in play but is still drawn while the
 * editor has editing enabled. Subclasses can swap the drawn sprite by overriding renderImpl.
 */
package mini.legs;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import owg.util.data.property.Property;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Block extends Entity implements Scaleable2D, Touchable2D {

    /**
     * Sprite frame index passed to render; starts at frame 0.
     */
    private final Property<Integer> image = new Property<>((v, f, t) -> t, 0);

    private final boolean render;

    public Block(V2D pos) {
        this(pos, true);
    }

    public Block(V2D pos, boolean render) {
        super(pos);
        setDepth(5);
        setTag(1);
        mask = Legs.me.BLOCKMASK;
        this.render = render;
    }

    @Override
    public void setScale(float newXScale, float newYScale, boolean tentative) {
        xscale = newXScale;
        yscale = newYScale;
    }

    @Override
    public float getXScale() {
        return xscale;
    }

    @Override
    public float getYScale() {
        return yscale;
    }

    @Override
    public void step() {
    }

    @Override
    public void render() {
        // Hidden blocks still show while editing so they can be selected and placed.
        if (render || Legs.me.editor.isEditingEnabled())
            renderImpl().render(image.get(), x, y, xscale, yscale, 0, ColorF.WHITE);
    }

    protected Sprite renderImpl() {
        return Legs.me.BLOCKSPRITE;
    }

    @Override
    public boolean touches(double x, double y) {
        // Hit test uses the same mask as collision, so what can be clicked matches what collides.
        return mask.contains(this, x, y);
    }
}
