/*
 * Right-hand panel holding 18 item slots plus the zoom-out and face entities, acting as a Holder
 * that routes items to its first willing slot. Its header text is cleared at the start of every
 * step, before children step. A child that wants a custom label must therefore set it again during
 * each step, or the default is drawn.
 */
package mini.island;

import bogus.core.BogusCore;

import java.util.ArrayList;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;

public class Inventory extends ClickableEntityGroup implements Holder {
    private final Rect slots, header;
    private final V2F textPos;

    public Inventory() {
        slots = new Rect(Island.BLUE, 486, 291, 370, 187);
        header = new Rect(ColorF.BOGUSBLUE, 486, 259, 370, 32);
        textPos = new V2F((float) (header.shape.x + header.shape.width / 2), (float) (header.shape.y + header.shape.height / 2) + 3);

        for (int j = 0; j < 3; ++j)
            for (int i = 0; i < 6; ++i) {
                // Across, the 370-wide panel holds six 55 pixel slots, leaving 40 pixels split
                // into seven equal gaps of 40/7. Down, 187 - 165 leaves 22 pixels split into four
                // gaps of 5.5. The first slot therefore sits at about (491.71, 296.5).
                slot.add(new Slot(this, list, new V2D(486 + (55 * i) + (40. / 7.) * (i + 1), 291 + (55 * j) + (11. / 2.) * (j + 1))));
            }

        new ZoomOut(list, new V2D(430, 430));
        new Face(list, new V2D(textPos.x(), 130));
    }

    public void step() {
        if (!Island.me.win) {
            headerText = null;
            super.step();
            clickStep(Island.me.mouse);
        }
    }

    private static final String HEADER_DEFAULT = "infantre";
    private String headerText = null;

    public void setHeaderText(String text) {
        headerText = text;
    }

    public void render() {
        slots.render();
        header.render();

        Island.me.font.setColor(Island.YELLOW);
        Island.me.font.render(BogusCore.egl, headerText == null? HEADER_DEFAULT : headerText, textPos.x(), textPos.y(), Compass.CENTER);
        BogusCore.egl.setColor(ColorF.WHITE);

        super.render();
    }

    private ArrayList<Slot> slot = new ArrayList<>();

    /**
     * Puts the item in the first slot that accepts it, in list order; if none does, nothing stores
     * it.
     */
    @Override
    public void addItemImpl(Item i) {
        for (Slot s : slot)
            if (s.willReceiveItem(this, i)) {
                s.addItem(i);
                return;
            }
    }

    @Override
    public void removeItem() {

    }

    @Override
    public Item getItem() {
        return null;
    }

    /**
     * True when any slot would take the item from that source.
     */
    @Override
    public boolean willReceiveItem(Holder source, Item i) {
        for (Slot s : slot) {
            if (s.willReceiveItem(source, i)) return true;
        }
        return false;
    }
}
