/*
 * Fence cell backed by a FenceObject. It has SOLID_PICK solidity, a plank sound, durability 2 and
 * air's sprite pair, and it drops and is named after Item.FENCE.
 */
package mini.excavate.cubes;

import mini.excavate.Chunk;
import mini.excavate.Item;
import mini.excavate.chunkobjects.FenceObject;

public class FenceImpl extends CubeWithChunkObjectImpl<FenceObject> {

    public FenceImpl() {
        super(FenceObject.class);
    }

    @Override
    public byte isSolid(Chunk chunk, int xx, int yy, int zz) {
        return SOLID_PICK;
    }

    @Override
    public byte[] getSprite(int sideIndex) {
        return AirImpl.C;
    }

    @Override
    public String getSound() {
        return "plank";
    }

    @Override
    public double getDurability() {
        return 2;
    }

    @Override
    protected Item getItem() {
        return Item.FENCE;
    }
}
