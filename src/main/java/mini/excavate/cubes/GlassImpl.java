/*
 * Glass cell backed by a GlassObject: fully solid, with a metal sound, durability of about 0.2 and
 * air's sprite pair.
 */
package mini.excavate.cubes;

import mini.excavate.Chunk;
import mini.excavate.Item;
import mini.excavate.chunkobjects.GlassObject;

public class GlassImpl extends CubeWithChunkObjectImpl<GlassObject> {

    public GlassImpl() {
        super(GlassObject.class);
    }

    @Override
    public byte isSolid(Chunk chunk, int xx, int yy, int zz) {
        return SOLID_SOLID;
    }

    @Override
    public byte[] getSprite(int sideIndex) {
        return AirImpl.C;
    }

    @Override
    public double getDurability() {
        return 0.20000000298023224;
    }

    @Override
    public String getSound() {
        return "metal";
    }

    @Override
    protected Item getItem() {
        // With no item, the inherited destroy hands nothing to the destination.
        return null;
    }

    @Override
    public String getBlockName(Chunk chunk, int xx, int yy, int zz) {
        // Overridden because the inherited name lookup calls getName on getItem(). Here subimage 0
        // names the cell white glass and any other value names it colored glass, and the lookup
        // may respawn the object.
        return (getObjectOrDefault(chunk, xx, yy, zz).subimage == 0) ? Item.WHITE_GLASS.getGenericName() :
                Item.COLORED_GLASS.getGenericName();
    }
}
