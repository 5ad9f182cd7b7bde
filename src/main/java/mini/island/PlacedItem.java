/*
 * An item lying in the scene inside a square box of the given size centred on its position, drawn
 * fitted to that size. It can only give: it accepts nothing, and removing its item destroys the
 * entity, so handing it over through Holder.giveItem makes it vanish.
 */
package mini.island;

import java.awt.geom.Rectangle2D;

import mini.owg.MinEntity;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;

public class PlacedItem extends MinEntity implements Clickable, Holder {

    private final float scale;
    private final Item item;
    private final Rectangle2D.Double mask;

    public PlacedItem(InstanceList list, V2D pos, Item item, float size) {
        super(list, pos);
        this.item = item;
        this.scale = item.getScale(size);
        // For the frog's heart at (380,100) with size 128, the box spans 316 to 444 across and 36
        // to 164 down.
        this.mask = new Rectangle2D.Double(pos.x() - size / 2, pos.y() - size / 2, size, size);
    }

    @Override
    public void render() {
        item.render(pos.x(), pos.y(), scale);
    }

    @Override
    public Rectangle2D.Double getMask() {
        return mask;
    }

    @Override
    public void mousedEvent() {
        // Nothing
    }

    @Override
    public void clickedEvent(Mouse m) {
        // Nothing
    }

    @Override
    public void addItemImpl(Item i) {

    }

    @Override
    public void removeItem() {
        destroy();
    }

    @Override
    public Item getItem() {
        return item;
    }

    @Override
    public boolean willReceiveItem(Holder source, Item i) {
        return false;
    }
}
