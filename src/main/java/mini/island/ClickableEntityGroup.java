/*
 * An entity that owns its own TreeInstanceList, stepping and rendering it as one unit. It sends
 * the mouse to the first Clickable child under the pointer. When the button is pressed, an item is
 * handed between the cursor and a Holder child, and if no item moves the child's clickedEvent is
 * called instead.
 */
package mini.island;

import bogus.userInput.Input;

import fenlanix.deprecated.HMinigame;

import java.awt.Point;
import java.util.Iterator;

import mini.owg.MinEntity;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.euclidian.V2D;

public class ClickableEntityGroup extends MinEntity {

    public ClickableEntityGroup(InstanceList list) {
        super(list, new V2D(0, 0));
    }

    public ClickableEntityGroup() {
        super(HMinigame.me.list, new V2D(0, 0));
    }
    protected InstanceList list = new TreeInstanceList();

    /**
     * Only the first Clickable child in iteration order whose mask contains the pointer gets
     * mousedEvent or a click, because of the returns below. A click on a Holder moves an item and
     * skips clickedEvent. It gives the cursor's item when the holder accepts it, or else takes the
     * holder's item when it has one. Otherwise the click falls through to clickedEvent.
     */
    public void clickStep(Mouse mouse) {
        final boolean clicked = Input.checkFrameButton(1);
        final Point click = getMouse(mouse);
        final Iterator<EntityBase> i = list.iterator();
        while (i.hasNext()) {
            final EntityBase e = i.next();
            if (e instanceof Clickable) {
                final Clickable c = (Clickable) e;
                if (c.moused(click)) {
                    mouse.becomeHand();
                    if (clicked) {
                        if (e instanceof Holder) {
                            final Holder h = (Holder) e;
                            final Item m = mouse.getItem();
                            if (mouse.getItem() != null && h.willReceiveItem(mouse, m)) {
                                mouse.giveItem(h);
                                return;
                            } else if (h.getItem() != null) {
                                h.giveItem(mouse);
                                return;
                            }
                        }
                        c.clickedEvent(mouse);
                    }
                    return;
                }
            }
        }
    }

    public V2D getOffset() {
        return V2D.ZERO;
    }

    public final Point getMouse(Mouse mouse) {
        // Each coordinate is cut to an int before the offset is taken away. For example, a mouse
        // at (130.7, 90.2) with offset (100, 50) gives (30, 40).
        return new Point((int) mouse.pos.x() - (int) getOffset().x(), (int) mouse.pos.y() - (int) getOffset().y());
    }

    @Override
    public void step() {
        list.step();
    }

    @Override
    public void render() {
        list.render();
    }
}
