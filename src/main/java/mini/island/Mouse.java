/*
 * On-screen cursor that follows the input position and can carry one item. Other entities call
 * becomeHand during a step to show the hand sprite, and beginStep resets that each step. As a
 * Holder it swaps items with slots and otherwise sends items to the inventory.
 */
package mini.island;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import mini.owg.MinEntity;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Mouse extends MinEntity implements Holder {

    private V2D drawPos;

    public Mouse() {
        super(HMinigame.me.list, getMouse());
        drawPos = getMouse();
        setDepth(-100);
    }

    private final Sprite sprite = new Sprite("mouse", Compass.NORTHWEST);
    private final Sprite hand = new Sprite("hand", Compass.NORTHWEST);

    private boolean isHand = false;

    public void becomeHand() {
        isHand = true;
    }

    public void beginStep() {
        isHand = false;
    }

    public void step() {
        pos = getMouse();
    }

    private float heldScale = 1;
    private Item held;

    public void render() {
        // The draw position follows the mouse only while unpaused, so the cursor freezes during a
        // pause; frame 1 shows while button 1 is down.
        if (!Island.me.isPaused())
            drawPos = getMouse();
        BogusCore.egl.setColor(ColorF.WHITE);
        if (held == null)
            (isHand ? hand : sprite).render(Input.checkButton(1) ? 1 : 0, drawPos.x(), drawPos.y(), 1, 1, 0);
        else
            held.render(drawPos.x(), drawPos.y(), heldScale);
    }

    private static V2D getMouse() {
        return new V2D(Input.mouseX, Input.mouseY);
    }

    @Override
    public void removeItem() {
        held = null;
    }

    @Override
    public Item getItem() {
        return held;
    }

    @Override
    public void addItemImpl(Item i) {
        // A second item goes to the inventory instead of replacing the held one. The held scale
        // fits the item into 55 pixels.
        if (held == null)
            held = i;
        else
            Island.me.inventory.addItem(i);
        if (held != null)
            heldScale = held.getScale(55);
    }

    @Override
    public Item receiveItem(Holder source, Item i) {
        // From a slot this is a swap. The held item is dropped and the incoming one, even null, is
        // held. The previous item is returned, so giveItem hands it back to the slot.
        if (source instanceof Slot) {
            Item previous = getItem();
            removeItem();
            if (willReceiveItem(source, i))
                addItem(i);
            return previous;
        } else if (i != null) {
            // From any other source, the item goes into the inventory if a slot accepts it, or
            // onto the cursor if the cursor is empty.
            if (Island.me.inventory.willReceiveItem(source, i))
                Island.me.inventory.addItem(i);
            else if (getItem() == null) {
                // Place on mouse
                addItem(i);
            }
            return null;
        } else
            return null;
    }

    @Override
    public boolean willReceiveItem(Holder source, Item i) {
        // Slots are always accepted, because the swap branch can always hold the result.
        if (source instanceof Slot)
            return true;
        else
            return Island.me.inventory.willReceiveItem(source, i);
    }
}
