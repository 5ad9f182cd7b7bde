/*
 * A clipboard snapshot of a placed drawing's look: drawing, scales, angle and color, without a
 * position. instantiateAt builds a new PlacedDrawing at the given point from that snapshot and
 * hands it to the shop.
 */
package mini.ads;

import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

public class StoredDrawing
{
    private final Drawing drawing;
    private final float xscale;
    private final float yscale;
    private final float scale;
    private final float angle;
    private final ColorF color;

    public StoredDrawing(Drawing drawing, float xscale, float yscale, float scale, float angle, ColorF color)
    {
        this.drawing = drawing;
        this.xscale = xscale;
        this.yscale = yscale;
        this.scale = scale;
        this.angle = angle;
        this.color = color;
    }

    public void instantiateAt(double x, double y)
    {
        PlacedDrawing p = new PlacedDrawing(x, y, this.drawing.copy());
        // Set after construction so the stored values replace the default scale and color the
        // constructor picks.
        p.setScale(new V3F(this.xscale, this.yscale, this.scale));
        p.angle = this.angle;
        p.setColor(this.color);
        Ads.me.shop.placeDrawing(p);
    }
}
