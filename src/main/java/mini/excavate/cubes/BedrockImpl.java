/*
 * Bedrock cell: fully solid, with a "rock" sound and its own sprite pair C. Durability is -1, the
 * same value AirImpl returns, and destroy hands nothing to the destination, so breaking bedrock
 * never drops an item.
 */
package mini.excavate.cubes;

import mini.excavate.Chunk;
import mini.excavate.Inventory;

public class BedrockImpl extends CubeImpl {

    static final byte[] C = new byte[]{1, 1};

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
        return -1;
    }

    @Override
    public String getSound() {
        return "rock";
    }

    @Override
    public void destroy(Chunk chunk, int xx, int yy, int zz, Inventory destination) { }

    @Override
    public String getBlockName(Chunk chunk, int xx, int yy, int zz) {
        return "Bedrock";
    }
}
