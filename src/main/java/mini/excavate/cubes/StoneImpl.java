/*
 * Plain solid cube built from one sprite repeated on all sides. It differs from BasicCubeImpl only
 * in being named "Stone", whatever item its supplier gives.
 */
package mini.excavate.cubes;

import java.util.function.Supplier;

import mini.excavate.Chunk;
import mini.excavate.Item;

public class StoneImpl extends BasicCubeImpl {

    public StoneImpl(Supplier<Item> itemSupplier, byte[] sprite, double durability, String sound) {
        super(itemSupplier, sprite, durability, sound);
    }

    @Override
    public String getBlockName(Chunk chunk, int xx, int yy, int zz) {
        return "Stone";
    }
}
