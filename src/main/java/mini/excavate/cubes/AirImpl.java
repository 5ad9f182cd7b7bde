/*
 * Describes empty space: it is non-solid, has no sound and durability -1, is named "Air", and
 * gives nothing when destroyed. Its sprite pair C is also returned by the cubes drawn through
 * chunk objects: bed, door, fence, flower, fridge, glass and painting.
 */
package mini.excavate.cubes;

import mini.excavate.Chunk;
import mini.excavate.Inventory;

public class AirImpl extends CubeImpl {

    public static final byte[] C = new byte[]{0, 5};

    @Override
    public byte isSolid(Chunk chunk, int xx, int yy, int zz) {
        return NON_SOLID;
    }

    @Override
    public byte[] getSprite(int sideIndex) {
        return C;
    }

    @Override
    public void destroy(Chunk chunk, int xx, int yy, int zz, Inventory destination) {

    }

    @Override
    public String getSound() {
        return null;
    }

    @Override
    public double getDurability() {
        return -1;
    }

    @Override
    public String getBlockName(Chunk chunk, int xx, int yy, int zz) {
        return "Air";
    }
}
