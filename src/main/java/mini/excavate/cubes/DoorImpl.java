/*
 * Door cell backed by a DoorObject whose open state decides solidity: a closed door gives
 * SOLID_SOLID and an open one gives SOLID_PICK.
 */
package mini.excavate.cubes;

import mini.excavate.Chunk;
import mini.excavate.Item;
import mini.excavate.chunkobjects.DoorObject;

public class DoorImpl extends CubeWithChunkObjectImpl<DoorObject> {

    public DoorImpl() {
        super(DoorObject.class);
    }

    @Override
    public byte isSolid(Chunk chunk, int xx, int yy, int zz) {
        try {
            // Solidity queries may respawn a missing door object as a side effect.
            DoorObject obj = getObjectOrDefault(chunk, xx, yy, zz);
            if(!obj.isOpen()){
                return SOLID_SOLID;
            }else {
                return SOLID_PICK;
            }
        }catch(IllegalStateException e){
            // If no door can be found or spawned, the cell is treated as NON_SOLID.
            System.err.println(e.getMessage());
            return NON_SOLID;
        }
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
        return Item.DOOR;
    }

    @Override
    public double getDurability() {
        return 2;
    }
}
