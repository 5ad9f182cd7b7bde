/*
 * An entity that follows the mouse and draws the shop cursor and an optional tooltip box.
 * beginStep clears the tooltip each frame, so other entities must call setTooltip during that
 * frame's step for it to appear. step copies the mouse position so render draws at the current
 * pointer.
 */
package mini.ads;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.Entity;

import java.awt.Rectangle;

import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

public class ShopMouse extends Entity
{
    private BoguShop mom;
    private String tooltip = "";

    public ShopMouse(BoguShop mom)
    {
        super(0.0D, 0.0D);
        this.mom = mom;
        setDepth(-10005);
        setPosition();
    }

    public void beginStep()
    {
        this.tooltip = "";
    }

    private void setPosition()
    {
        this.x = Input.mouseX;
        this.y = Input.mouseY;
    }

    public void step()
    {
        setPosition();
    }

    public void render()
    {
        this.mom.mouse.render(0.0D, this.x, this.y, 1.0F, 1.0F, 0.0F, ColorF.WHITE);
        if (!this.tooltip.equals(""))
        {
            float width = Ads.me.smallFont.getStringWidth(this.tooltip);
            float height = Ads.me.smallFont.getStringHeight(this.tooltip) + 4.0F;
            // The box sits 16 pixels right of the cursor, with its top at y-2 but clamped so its
            // bottom stays at 486. Example: height 20 at y 480 gives top min(478, 466) = 466.
            Rectangle r = new Rectangle((int) this.x + 16, (int) Math.min(this.y - 2.0D, 486.0F - height),
                    (int) width + 4, (int) height);

            BogusCore.egl.setColor(ColorF.BLACK);
            // The black rectangle, one pixel larger on each side, is drawn first so it shows as a
            // border around the dark grey box.
            Shape.drawRectangle(new Rectangle(r.x - 1, r.y - 1, r.width + 2, r.height + 2));

            BogusCore.egl.setColor(ColorF.DKGRAY);
            Shape.drawRectangle(r);

            BoguShop.text(Ads.me.smallFont, r.x + 2, r.y + 4, this.tooltip, ColorF.LTGRAY, Compass.NORTHWEST);
        }
    }

    public void setTooltip(String s)
    {
        this.tooltip = s;
    }
}
