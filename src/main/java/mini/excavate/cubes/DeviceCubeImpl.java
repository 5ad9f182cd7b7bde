/*
 * Plain solid cube that also stores a noise name. It refuses interaction, so the inherited
 * interact, which returns canInteract, also yields false.
 */
package mini.excavate.cubes;

import java.util.function.Supplier;

import mini.excavate.Chunk;
import mini.excavate.Item;
import mini.excavate.PlayerInventory;

public class DeviceCubeImpl extends BasicCubeImpl {

    public final String noise;

    public DeviceCubeImpl(Supplier<Item> itemSupplier, String noise, byte[][] sprites,
                          int direction, double durability, String sound){
        super(itemSupplier, sprites, durability, sound);
        this.noise = noise;
    }

    @Override
    public boolean canInteract(Chunk chunk, int xx, int yy, int zz, PlayerInventory inventory){
        return false;
    }
}
