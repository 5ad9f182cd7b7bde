/*
 * Fridge cell backed by a FridgeObject: fully solid, with a hollow-metal sound and air's sprite
 * pair. The dropped item comes from the supplier given at construction.
 */
package mini.excavate.cubes;

import java.util.function.Supplier;

import mini.excavate.Chunk;
import mini.excavate.Item;
import mini.excavate.chunkobjects.FridgeObject;

public class FridgeImpl extends CubeWithChunkObjectImpl<FridgeObject> {

    final Supplier<Item> itemSupplier;
    /**
     * Held as an int, so only whole durability values can be set; getDurability widens it to
     * double.
     */
    final int durability;

    public FridgeImpl(Supplier<Item> itemSupplier, int durability) {
        super(FridgeObject.class);
        this.itemSupplier = itemSupplier;
        this.durability = durability;
    }

    @Override
    public byte isSolid(Chunk chunk, int xx, int yy, int zz) {
        return SOLID_SOLID;
    }

    @Override
    public String getSound() {
        return "hollowMetal";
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
        return durability;
    }
}
