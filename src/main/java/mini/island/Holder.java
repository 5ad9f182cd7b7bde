/*
 * Item-passing protocol between holders. A giver asks willReceiveItem, drops its own item, then
 * calls receiveItem, and whatever the receiver returns is passed back to the giver, which makes
 * swaps possible. addItem plays the item's sound before storing it.
 */
package mini.island;

public interface Holder {
    default void giveItem(Holder r) {
        // Call from holder to holder(or player)
        Item give = getItem();
        if (r.willReceiveItem(this, give)) {
            removeItem();   // Assume success
            Item i = r.receiveItem(this, give);
            if (i != null)
                receiveItem(r, i);
        }
    }
    default void addItem(Item i) {
        if (i != null)
            i.play();
        addItemImpl(i);
    }
    void addItemImpl(Item i);
    void removeItem();
    Item getItem();
    default Item receiveItem(Holder source, Item i) {
        // Called from other holder to me
        if (willReceiveItem(source, i))
            addItem(i);
        return null;
    }
    boolean willReceiveItem(Holder source, Item i);
}
