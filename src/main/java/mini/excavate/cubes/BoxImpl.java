/*
 * Box cell backed by a BoxObject: fully solid, with a cardboard sound and durability 1, and it
 * drops Item.BOX.
 */
package mini.excavate.cubes;

import mini.excavate.Chunk;
import mini.excavate.Item;
import mini.excavate.chunkobjects.BoxObject;

public class BoxImpl extends CubeWithChunkObjectImpl<BoxObject> {

    private static final byte[] T = new byte[]{12, 11};
    private static final byte[] B = new byte[]{13, 11};
    private static final byte[] S = new byte[]{11, 11};

    public BoxImpl() {
        super(BoxObject.class);
    }

    @Override
    public byte isSolid(Chunk chunk, int xx, int yy, int zz) {
        return SOLID_SOLID;
    }

    @Override
    public byte[] getSprite(int sideIndex) {
        // Side 0 gets T, side 1 gets B and every other side index gets S, so unlike the
        // array-backed cubes no index is out of range.
        if(sideIndex == 0){
            return T;
        }else if(sideIndex == 1){
            return B;
        }else{
            return S;
        }
    }

    @Override
    public String getSound() {
        return "cardboard";
    }

    @Override
    public double getDurability() {
        return 1;
    }

    @Override
    protected Item getItem() {
        return Item.BOX;
    }
}
