/*
 * Flower cell backed by a FlowerObject, with SOLID_PICK solidity, a foliage sound, durability 0.5
 * and air's sprite pair. The item comes from a supplier, so instances built with different
 * suppliers drop different items, and each call produces the item anew.
 */
package mini.excavate.cubes;

import java.util.function.Supplier;

import mini.excavate.Chunk;
import mini.excavate.Item;
import mini.excavate.chunkobjects.FlowerObject;

public class FlowerImpl extends CubeWithChunkObjectImpl<FlowerObject> {

    public final Supplier<Item> itemSupplier;

    public FlowerImpl(Supplier<Item> itemSupplier) {
        super(FlowerObject.class);
        this.itemSupplier = itemSupplier;
    }

    @Override
    public byte isSolid(Chunk chunk, int xx, int yy, int zz) {
        return SOLID_PICK;
    }

    @Override
    public String getSound() {
        return "foliage";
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
