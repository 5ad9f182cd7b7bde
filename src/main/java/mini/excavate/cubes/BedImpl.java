/*
 * Bed cell backed by a BedObject. It is opaque rather than fully solid, has a plank sound and
 * durability 2, and reuses air's sprite pair. The Item.BED it drops and is named after comes
 * through the chunk-object base class.
 */
package mini.excavate.cubes;

import mini.excavate.Chunk;
import mini.excavate.Item;
import mini.excavate.chunkobjects.BedObject;

public class BedImpl extends CubeWithChunkObjectImpl<BedObject> {

    public BedImpl() {
        super(BedObject.class);
    }

    @Override
    public byte isSolid(Chunk chunk, int xx, int yy, int zz) {
        return SOLID_OPAQUE;
    }

    @Override
    public String getSound() {
        return "plank";
    }

    @Override
    public byte[] getSprite(int sideIndex) {
        return AirImpl.C;
    }

    @Override
    protected Item getItem() {
        return Item.BED;
    }

    @Override
    public double getDurability() {
        return 2;
    }
}
