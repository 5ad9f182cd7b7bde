/*
 * Defines a plain solid cube whose sprites, durability, sound and dropped item are all set at
 * construction. Destroying it gives the destination one new item from the supplier, and its name
 * is that item's generic name.
 */
package mini.excavate.cubes;

import java.util.function.Supplier;

import mini.excavate.Chunk;
import mini.excavate.Inventory;
import mini.excavate.Item;
import mini.excavate.ItemWithUID;

public class BasicCubeImpl extends CubeImpl {

    public final Supplier<Item> itemSupplier;
    public final byte[][] sprites;
    public final double durability;
    public final String sound;

    public BasicCubeImpl(Supplier<Item> itemSupplier, byte[] sprite, double durability, String sound) {
        // The single-sprite form repeats one sprite for all six sides.
        this(itemSupplier, repeat(sprite, 6), durability, sound);
    }

    private static byte[][] repeat(byte[] sprite, int times) {
        // The loop replaces the inner arrays allocated here, so all six slots end up referencing
        // the same sprite array.
        byte[][] tmp = new byte[times][sprite.length];
        for(int i = 0; i < times; i++) tmp[i] = sprite;
        return tmp;
    }

    public BasicCubeImpl(Supplier<Item> itemSupplier, byte[][] sprites, double durability, String sound) {
        this.itemSupplier = itemSupplier;
        this.sprites = sprites;
        this.durability = durability;
        this.sound = sound;
    }

    @Override
    public byte isSolid(Chunk chunk, int xx, int yy, int zz) {
        return SOLID_SOLID;
    }

    @Override
    public byte[] getSprite(int sideIndex) {
        // sideIndex indexes sprites directly; with the six-slot array built by repeat, any value
        // outside 0..5 throws.
        return sprites[sideIndex];
    }

    @Override
    public String getSound() {
        return sound;
    }

    @Override
    public double getDurability() {
        return durability;
    }

    @Override
    public void destroy(Chunk chunk, int xx, int yy, int zz, Inventory destination) {
        // A null destination drops nothing.
        if (destination == null) return;
        destination.pickup(new ItemWithUID(itemSupplier.get()), 1, chunk, xx, yy, zz);
    }

    @Override
    public String getBlockName(Chunk chunk, int xx, int yy, int zz) {
        return itemSupplier.get().getGenericName();
    }
}
