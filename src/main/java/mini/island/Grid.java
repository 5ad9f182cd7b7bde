/*
 * Lays out the nine puzzle cells in a 3 by 3 board on the left of the screen, steps them, routes
 * clicks to them and draws the drifting background behind everything. The static rectangles chain:
 * backRect is inset 8 from a 486 square and frontRect a further 6. Each slot is one third of
 * frontRect after two 6 pixel gaps. Clicks are only processed while viewing is null, and nothing
 * steps after the win.
 */
package mini.island;

import bogus.core.BogusCore;

import graphics.Shape;

import java.awt.geom.Rectangle2D;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Grid extends ClickableEntityGroup {

    private static final int GRID_H = 3;
    private static final int GRID_V = 3;
    private static final int SLOTS = GRID_H * GRID_V;

    private static final double padding = 6;

    public static final Rectangle2D.Double backRect = new Rectangle2D.Double(8, 8, 486 - 16, 486 - 16);

    public static final Rectangle2D.Double frontRect = new Rectangle2D.Double(backRect.x + padding, backRect.y + padding, backRect.width - 2 * padding, backRect.height - 2 * padding);
    public static final Rectangle2D.Double FULL_SIZE = new Rectangle2D.Double(0, 0, frontRect.width, frontRect.height);

    private final Rectangle2D.Double slot;

    private final Rect back;

    public Cell viewing = null;

    public Grid() {
        // Each slot is (458 - 12) / 3, about 148.67 pixels square, leaving two padding gaps
        // between three slots.
        slot = new Rectangle2D.Double(0, 0, (frontRect.width - 2 * padding) / 3, (frontRect.height - 2 * padding) / 3);
        back = new Rect(Island.BLUE, backRect);
        setDepth(10);

        Rectangle2D.Double[] slots = new Rectangle2D.Double[SLOTS];
        // Slots are filled row by row. Index i + j * 3 puts slot 0 top-left, slot 2 top-right and
        // slot 8 bottom-right. Slot 0 starts at (14,14) and slot 1 at about (168.67,14).
        for (int i = 0; i < GRID_H; ++i)
            for (int j = 0; j < GRID_V; ++j)
                slots[i + j * GRID_H] = new Rectangle2D.Double(frontRect.x + i * (slot.width + padding), frontRect.y + j * (slot.height + padding), slot.width, slot.height);

        // The order here fixes which puzzle sits in which board position.
        new Salad(list, slots[0]);
        new Trash(list, slots[1]);
        new Frog(list, slots[2]);
        new Plants(list, slots[3]);
        new Door(list, slots[4]);
        new Brush(list, slots[5]);
        new Vase(list, slots[6]);
        new Bucket(list, slots[7]);
        new Stranded(list, slots[8]);
    }

    private V2D bgPos = new V2D(0, 0);

    private final Tex bg = TextureLib.tex("bg");

    public void step() {
        if (!Island.me.win) {
            bgPos.add(Calc.rangedRandom(0.001), Calc.rangedRandom(0.001));
            super.step();

            if (viewing == null)
                clickStep(Island.me.mouse);
            // inactive is a public countdown that other code can set; it falls by one per step
            // until it reaches zero.
            if (inactive > 0)
                --inactive;
        }
    }

    public void render() {
        BogusCore.egl.setColor(Island.YELLOW);
        Shape.drawRectangle(0, 0, 864, 486);
        BogusCore.egl.setColor(ColorF.WHITE);
        BogusCore.egl.enableTexture2D(bg, 0);
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().scalef(864, 486, 1);
        BogusCore.egl.textureMatrix().push();
        // The background texture scrolls diagonally with the global animation counter plus the
        // random drift in bgPos, tiled 4 times across and 2 down.
        BogusCore.egl.textureMatrix().translated(bgPos.x() + Island.me.animation / 200, bgPos.y() + Island.me.animation / 200, 0d);
        BogusCore.egl.textureMatrix().scalef(bg.xMult * 4, bg.yMult * 2, 1);
        BogusCore.egl.nwSquare.render();
        BogusCore.egl.textureMatrix().pop();
        BogusCore.egl.modelviewMatrix().pop();

        back.render();
        BogusCore.egl.setColor(ColorF.WHITE);
        super.render();
    }

    public int inactive = 0;
}
