/*
 * A HUD box that shows the score or the remaining lives, chosen once by the `score` flag. It draws
 * itself at full alpha, and a companion entity at depth -100 draws it again at 0.67 alpha. Both
 * passes go through render(float), which sets the alpha on the two mutable colours before drawing.
 */
package mini.joust;

import bogus.core.BogusCore;

import mini.owg.EphemeralOwgEntity2D;
import mini.owg.OwgEntity2D;

import owg.util.DecimalFormat;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Display extends OwgEntity2D implements Placeable2D {
    private static final DecimalFormat SCOREFORMAT = new DecimalFormat("000000");
    private static final DecimalFormat LIVESFORMAT = new DecimalFormat("00");
    public final Joust joust = Joust.instance(Joust.class);
    public final boolean score;
    private ColorF.ColorFMutable cA;
    private ColorF.ColorFMutable tA;
    /**
     * A second entity whose only job is to call render(0.67f) on this Display at depth -100. It is
     * destroyed along with this one.
     */
    private final EphemeralOwgEntity2D over;
    public Display(V2D pos, boolean score) {
        super(pos, 9);
        this.score = score;
        this.texture = TextureLib.tex("display");
        orientation = Compass.NORTHWEST;
        over = new EphemeralOwgEntity2D(new V2D(), -100) {
            @Override public void render() {
                Display.this.render(0.67f);
            } //end render() override
        };
        cA = ColorF.WHITE.getMutableCopy();
        tA = Joust.TEXT_COLOR.getMutableCopy();
        // The base render draws with `color`, so pointing it at `cA` lets render(float) fade the
        // box by changing `cA`'s alpha.
        color = cA;
    }//end constructor

    @Override
    public void render() {
        render(1f);
    }

    protected void render(float alpha) {
        // Both copies are changed in place every call. Each pass must set its own alpha first, or
        // it inherits the alpha from the other pass.
        cA.setAlpha(alpha); tA.setAlpha(alpha);
        super.render();
        joust.font.setColor(tA);
        String str;
        if (score)
            str = SCOREFORMAT.format(joust.points) + "p";
        else str = LIVESFORMAT.format(Math.max(0, joust.lives)) + " mans";
        joust.font.render(BogusCore.egl, str, (float)pos.x()+4, (float)pos.y()+5,
                 Compass.NORTHWEST, .5f, .5f, 0f);
    }//end render(float alpha)

    @Override
    public void destroy() {
        super.destroy();
        // The guard keeps the companion from being destroyed twice if something else already
        // removed it.
        if (!over.isDestroyed()) over.destroy();
    }

}//end class Display
