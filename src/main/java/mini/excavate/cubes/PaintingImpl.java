/*
 * Painting cell backed by a PaintingObject, with SOLID_PICK solidity, a plank sound, durability
 * 0.5 and air's sprite pair; the model itself is drawn by PaintingObject.render. The dropped item
 * comes from the supplier, and because PaintingObject.getUID returns -1, that item always carries
 * UID -1.
 */
package mini.excavate.cubes;

import java.util.function.Supplier;

import mini.excavate.Chunk;
import mini.excavate.Item;
import mini.excavate.chunkobjects.PaintingObject;

public class PaintingImpl extends CubeWithChunkObjectImpl<PaintingObject> {

    public final Supplier<Item> itemSupplier;

    public PaintingImpl(Supplier<Item> itemSupplier) {
        super(PaintingObject.class);
        this.itemSupplier = itemSupplier;
    }

    @Override
    public byte isSolid(Chunk chunk, int xx, int yy, int zz) {
        return SOLID_PICK;
    }

    @Override
    public String getSound() {
        return "plank";
    }

    @Override
    public byte[] getSprite(int sideIndex) {
        return AirImpl.C;
    }

    @Override
    protected Item getItem() {
        return itemSupplier.get();
    }

    @Override
    public double getDurability() {
        return 0.5;
    }
}
