/*
 * Base type for the behaviour of one kind of cube cell. Every query receives the chunk and the
 * local coordinates of the cell, instead of the cube keeping per-cell state.
 */
package mini.excavate.cubes;

import mini.excavate.Chunk;
import mini.excavate.Inventory;
import mini.excavate.PlayerInventory;

public abstract class CubeImpl {

    /**
     * Solidity levels returned by isSolid, ordered from 0 to 3.
     */
    public static final byte NON_SOLID = 0;
    public static final byte SOLID_PICK = 1;
    public static final byte SOLID_OPAQUE = 2;
    public static final byte SOLID_SOLID = 3;

    public abstract byte isSolid(Chunk chunk, int xx, int yy, int zz);

    public abstract byte[] getSprite(int sideIndex);

    public boolean canInteract(Chunk chunk, int xx, int yy, int zz, PlayerInventory inventory){
        return false;
    }

    public abstract String getSound();

    public abstract double getDurability();

    public boolean interact(Chunk chunk, int xx, int yy, int zz, PlayerInventory inventory){
        // By default, interacting just reports whether the cube can be interacted with, which is
        // false unless canInteract is overridden.
        return canInteract(chunk, xx, yy, zz, inventory);
    }

    public abstract void destroy(Chunk chunk, int xx, int yy, int zz, Inventory destination);

    public abstract String getBlockName(Chunk chunk, int xx, int yy, int zz);
}
