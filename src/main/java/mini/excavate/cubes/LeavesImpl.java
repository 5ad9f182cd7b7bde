/*
 * Leaves cell: fully solid, with a foliage sound, durability 0.5 and its own sprite pair C, and it
 * is named "Leaves". Destroying it hands nothing to the destination, so leaves never drop an item.
 */
package mini.excavate.cubes;

import mini.excavate.Chunk;
import mini.excavate.Inventory;

public class LeavesImpl extends CubeImpl {

    static final byte[] C = new byte[]{5, 3};

    @Override
    public byte isSolid(Chunk chunk, int xx, int yy, int zz) {
        return SOLID_SOLID;
    }

    @Override
    public byte[] getSprite(int sideIndex) {
        return C;
    }

    @Override
    public double getDurability() {
        return 0.5;
    }

    @Override
    public String getSound() {
        return "foliage";
    }

    @Override
    public void destroy(Chunk chunk, int xx, int yy, int zz, Inventory destination) { }

    @Override
    public String getBlockName(Chunk chunk, int xx, int yy, int zz) {
        return "Leaves";
    }
}
