/*
 * Draws a textured background rectangle for the joust game, sized to the game's current width and
 * height.
 */
package mini.joust;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.TextureLib;

public class Background extends OwgEntity2D {

    public final Joust joust = Joust.instance(Joust.class);

    public Background()
    {
        super(new V2D(),101,0);
        texture = TextureLib.tex("background");
    }

    @Override
    public void render()
    {
        BogusCore.egl.enableTexture2D(texture, 0);
        BogusCore.egl.setColor(ColorF.WHITE);
        ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();

        // The horizontal texture coordinate counts how many texture widths span the game width.
        // For example, a width of 1600 over an 800-pixel texture gives tx 2. The vertical extent
        // uses the texture's yMult.
        float tx = (float) joust.width() / texture.width;
        float ty = texture.yMult;
        // The vertex order (0,0), (0,h), (w,0), (w,h) forms two strip triangles that cover the
        // whole rectangle.
        im.glBegin(false, GL3.GL_TRIANGLE_STRIP, 2, false, 0, 2);

        im.glTexCoord2f(0, 0);
        im.glVertex2f(0,0);

        im.glTexCoord2f(0, ty);
        im.glVertex2f(0, joust.height());

        im.glTexCoord2f(tx, 0);
        im.glVertex2f(joust.width(), 0);

        im.glTexCoord2f(tx, ty);
        im.glVertex2f(joust.width(), joust.height());
        im.glEnd();
        BogusCore.egl.disableTexture();

    }
}
