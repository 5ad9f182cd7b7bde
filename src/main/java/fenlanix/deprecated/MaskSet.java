/*
 * Groups several masks so they act as one. Its own box has zero size, and each operation delegates
 * to the children, where a hit on any child counts.
 */
package fenlanix.deprecated;

public class MaskSet extends Mask {

    final Mask[] masks;

    public MaskSet(Mask... masks) {
        // The zero-sized box of its own is never used by the overrides below.
        super(0, 0, 0, 0);
        this.masks = masks;
    }

    @Override
    public boolean collidesWith(Entity boy, double x1, double y1, Entity girl) {
        // Each child uses its own size and offset, so any hit among them counts.
        for (Mask m : masks) {
            if (m.collidesWith(boy, x1, y1, girl)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void render(double x, double y, Entity boy) {
        for (Mask m : masks) {
            m.render(x, y, boy);
        }
    }

    @Override
    public boolean contains(Entity me, double x, double y) {
        for (Mask m : masks) {
            if (m.contains(me, x, y)) {
                return true;
            }
        }
        return false;
    }
}
