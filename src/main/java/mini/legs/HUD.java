package mini.legs;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import graphics.Shape;

import java.util.Locale;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

/**
 * Overlay for a level: the arrow over the active foot, a red glow as the legs strain, the money
 * held against the goggles' price and the count of each coin.
 */
public class HUD extends Entity implements Ephemeral {

    public HUD() {
        super(0, 0);
        setDepth(-1000);
    }

    @Override
    public void step() {
        // The HUD belongs to the Borgus of this level.
        if (Legs.me.borgus == null)
            destroy();
    }

    @Override
    public void render() {
        Borgus b = Legs.me.borgus;
        // Nothing is drawn while editing or without a Borgus.
        if (b == null || Legs.me.editor.isEditingEnabled())
            return;
        b.renderArrow();

        double cx = Legs.me.camera.pos.x(), cy = Legs.me.camera.pos.y();
        if (b.stressExceedsShow()) {
            // The alpha is 0.4 times getStressPercentage(), so a value of 1 gives 0.4.
            BogusCore.egl.setColor(new ColorF(ColorF.RED, b.getStressPercentage() * 0.4f));
            Shape.drawRectangle((float) cx, (float) cy, (float) cx + 864, (float) cy + 486);
        }

        // The money and coins are hidden during the ending.
        if (Legs.me.ending)
            return;
        Legs.me.font.setColor(Legs.me.money >= Legs.BINOCULARS_PRICE ? ColorF.YELLOW : ColorF.WHITE);
        // Locale.ENGLISH keeps the decimal point a '.', for example "$3.50 / $10.00".
        Legs.me.font.render(BogusCore.egl, String.format(Locale.ENGLISH, "$%.2f / $%.2f", Legs.me.money, Legs.BINOCULARS_PRICE),
                (float) cx + 16, (float) cy + 16, Compass.NORTHWEST);
        // Coins are laid out right to left, 96 pixels apart, starting 16 from the right edge.
        double x = cx + 848;
        for (Currency c : Currency.values) {
            Legs.me.currencySprites.get(c).render(0, x - 16, cy + 32, Legs.COLLECTIBLE_SCALE, Legs.COLLECTIBLE_SCALE, 0, ColorF.WHITE);
            Legs.me.font.setColor(ColorF.WHITE);
            Legs.me.font.render(BogusCore.egl, "x" + Legs.me.heldCurrency.get(c), (float) x - 40, (float) cy + 32, Compass.EAST);
            x -= 96;
        }
    }
}
