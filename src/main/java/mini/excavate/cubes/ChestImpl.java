/*
 * Chest cell backed by a ChestObject. The item, per-side sprites, durability, sound and default
 * direction are supplied by the caller, so the same class can be built with different values.
 */
package mini.excavate.cubes;

import java.util.function.Supplier;

import mini.excavate.Chunk;
import mini.excavate.Item;
import mini.excavate.chunkobjects.ChestObject;

public class ChestImpl extends CubeWithChunkObjectImpl<ChestObject> {

    public final byte[][] sprites;
    public final String sound;
    public final double durability;
    public final Supplier<Item> itemSupplier;
    /**
     * Passed to the placer when getObjectOrDefault has to spawn a missing ChestObject.
     */
    public final int direction;

    public ChestImpl(Supplier<Item> itemSupplier, byte[][] sprites, int direction, double durability, String sound) {
        super(ChestObject.class);
        this.itemSupplier = itemSupplier;
        this.sprites = sprites;
        this.direction = direction;
        this.sound = sound;
        this.durability = durability;
    }

    @Override
    protected Item getItem() {
        // A new item is asked of the supplier on each call, including each destroy and each name
        // lookup.
        return itemSupplier.get();
    }

    @Override
    public byte isSolid(Chunk chunk, int xx, int yy, int zz) {
        return SOLID_SOLID;
    }

    @Override
    public byte[] getSprite(int sideIndex) {
        // sideIndex is used directly, so sprites must hold an entry for every side index the
        // renderer asks for.
        return sprites[sideIndex];
    }

    @Override
    protected int getDefaultDirection() {
        return direction;
    }

    @Override
    public String getSound() {
        return sound;
    }

    @Override
    public double getDurability() {
        return durability;
    }
}
