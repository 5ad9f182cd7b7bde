/*
 * Axis-aligned box collision for entities, sized from a sprite or given directly, with an origin
 * offset. An entity's xscale and yscale stretch the box, and a negative scale mirrors it.
 * collidesWith compares box centres, render draws the box and contains tests a point.
 */
package fenlanix.deprecated;

import graphics.Shape;

import java.awt.Point;

public class Mask {

    public double width, height;
    public Point originOffset;

    public Mask(Sprite sprite) {
        // oX and oY act as fractions of the texture size: oX 0.5 on a texture 64 wide gives an
        // offset of 32.
        this(sprite.texture.width, sprite.texture.height, (int)(sprite.oX * sprite.texture.width), (int)(sprite.oY * sprite.texture.height));
    }

    public Mask(int w, int h, int x, int y) {
        width = w;
        height = h;
        originOffset = new Point(x, y);
    }

    public boolean collidesWith(Entity boy, double x1, double y1, Entity girl) {

        if (boy.mask == null || girl.mask == null)
            return false;

        Point o1 = new Point(originOffset);
        // The offset is negated, scaled by the entity's scale and truncated to int, turning the
        // origin position into the box corner.
        o1.x= (int)(o1.x*-boy.xscale);
        o1.y= (int)(o1.y*-boy.yscale);

        x1 += o1.x;
        y1 += o1.y;

        // Moves from the corner to the centre. For example, with offset 16, width 32, xscale 1 and
        // x1 100, the result is 100-16+16 = 100.
        x1 += boy.xscale * width / 2;
        y1 += boy.yscale * height / 2;

        // A set on the other side is met box by box, each with its own size and offset.
        Mask[] others = girl.mask instanceof MaskSet ? ((MaskSet) girl.mask).masks : new Mask[] {girl.mask};
        for (Mask other : others) {
            double x2 = girl.x, y2 = girl.y;

            Point o2 = new Point(other.originOffset);
            o2.x= (int)(o2.x*-girl.xscale);
            o2.y= (int)(o2.y*-girl.yscale);

            x2 += o2.x;
            y2 += o2.y;

            x2 += girl.xscale * other.width / 2;
            y2 += girl.yscale * other.height / 2;


            // Boxes overlap when the centre distance is below the sum of half-extents on both
            // axes. Edges that only touch, with distance exactly equal, do not count.
            double dx = Math.abs(x2 - x1);
            double dy = Math.abs(y2 - y1);


            if (dx < ((width / 2 * Math.abs(boy.xscale)) + (other.width / 2 * Math.abs(girl.xscale))) && dy < ((height / 2 * Math.abs(boy.yscale)) + (other.height / 2 * Math.abs(girl.yscale)))) {
                return true;
            }
        }

        return false;
    }

    public void render(double x, double y, Entity boy) {
        Point o1 = new Point(originOffset);
        o1.x= (int)(o1.x*-boy.xscale);
        o1.y= (int)(o1.y*-boy.yscale);


        // Width and height are passed scaled, so they are negative when the entity is mirrored.
        Shape.drawRectangle(true, (float)(o1.x + x), (float)(o1.y + y), (float)(boy.xscale * width), (float)(boy.yscale * height));
    }

    public boolean contains(Entity src, double x2, double y2) {

        // Converts the point into box-local coordinates; the signum step flips mirrored axes so
        // the range check below stays non-negative.
        x2 -= src.x;
        y2 -= src.y;

        x2 += originOffset.x * src.xscale;
        y2 += originOffset.y * src.yscale;

        x2 *= Math.signum(src.xscale);
        y2 *= Math.signum(src.yscale);

        // Half-open range: the left and top edges count as inside, while the right and bottom
        // edges do not.
        if (x2 >= 0 && y2 >= 0 && x2 < width * Math.abs(src.xscale) && y2 < height * Math.abs(src.yscale)) {

            return true;
        }
        return false;
    }
}
