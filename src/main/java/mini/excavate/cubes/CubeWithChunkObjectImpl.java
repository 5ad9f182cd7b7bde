/*
 * Base for cubes whose per-cell state lives in a ChunkObject registered in the chunk at the cell's
 * coordinates. getObjectOrDefault finds that object of the expected type; if it is missing or of
 * another type, it clears the cell to air and runs the item's placer to spawn a new one.
 * Interaction, naming and, in DoorImpl, solidity all go through it, so any of these queries can
 * rebuild the object. destroy destroys the object, drops an item carrying the object's UID, and
 * unregisters it from the chunk.
 */
package mini.excavate.cubes;

import mini.excavate.Chunk;
import mini.excavate.Inventory;
import mini.excavate.Item;
import mini.excavate.ItemWithUID;
import mini.excavate.PlayerInventory;
import mini.excavate.Point3;
import mini.excavate.chunkobjects.ChunkObject;

/** For cubes that use a ChunkObject*/
public abstract class CubeWithChunkObjectImpl<T extends ChunkObject> extends CubeImpl {

    /**
     * Used to check and cast the object found at a position, since a cell may hold an object of
     * another type.
     */
    protected final Class<T> objectType;

    public CubeWithChunkObjectImpl(Class<T> objectType){
        this.objectType = objectType;
    }

    // Returns the object at this position; if it is missing, the block is replaced by a freshly placed one.
    public T getObjectOrDefault(Chunk chunk, int xx, int yy, int zz) throws IllegalStateException {
        ChunkObject obj = chunk.getObject(new Point3(xx, yy, zz));
        if(obj == null || !objectType.isInstance(obj) ) {
            try {
                // The cell is set to air first because placement needs an empty cell;
                // PaintingObject, for one, rejects anything but air.
                chunk.set(xx, yy, zz, Cube.AIR.ordinal(), null);
                // The new object is spawned with UID -1 and the subclass's default direction.
                getItem().placer.placeItem(chunk, xx, yy, zz, -1L, getDefaultDirection());
                obj = chunk.getObject(new Point3(xx, yy, zz));
                if(obj == null || !objectType.isInstance(obj) ) {
                    // This exception is thrown inside the try, so the catch below wraps it again
                    // and appends its message.
                    throw new IllegalStateException(this + " cannot find its " + objectType.getSimpleName()
                            + " and could not spawn a new one! "
                            + "Got " + obj + " in " + Thread.currentThread().getStackTrace()[2]);
                }
                System.err.println("Warning: " + this + " could not find its " + objectType.getSimpleName()
                        + ", but a new one was successfully spawned.");
            }catch(Exception e){
                throw new IllegalStateException(this + " cannot find its " + objectType.getSimpleName()
                        + " and could not spawn a new one! "
                        + "Got " + obj + " in " + Thread.currentThread().getStackTrace()[2] + ", "
                        + "and invoking the spawner caused the following error: " + e.getMessage());
            }
        }
        return objectType.cast(obj);
    }

    @Override
    public final void destroy(Chunk chunk, int xx, int yy, int zz, Inventory destination) {
        try {
            ChunkObject obj = chunk.getObject(new Point3(xx, yy, zz));
            if(obj == null || !objectType.isInstance(obj)) {
                System.err.println("Warning: " + this + " could not find its " +  objectType.getSimpleName() + " upon destruction!");
            }else {
                // An object that is already destroyed is only unregistered, so a second destroy
                // call drops no second item.
                if (!obj.isDestroyed()) {
                    obj.destroy();
                    if (destination != null) {
                        Item item = getItem();
                        // The dropped item carries the object's UID. When getItem is null, as
                        // GlassImpl returns, nothing is picked up.
                        ItemWithUID itemWithUID = new ItemWithUID(item, obj.getUID());
                        if(item != null) {
                            destination.pickup(itemWithUID, 1, chunk, xx, yy, zz);
                        }
                    }
                }
                // Unregistering happens whether or not the object was already destroyed.
                chunk.removeObject(new Point3(xx, yy, zz), obj);
            }
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    protected int getDefaultDirection(){
        return 0;
    }

    protected abstract Item getItem();

    @Override
    public String getBlockName(Chunk chunk, int xx, int yy, int zz) {
        // Naming goes through getObjectOrDefault, so asking a cell's name can respawn its object,
        // and a failed respawn throws IllegalStateException to the caller.
        return getItem().getName(chunk.grid.ex, getObjectOrDefault(chunk, xx, yy, zz).getUID());
    }

    @Override
    public boolean canInteract(Chunk chunk, int xx, int yy, int zz, PlayerInventory inventory){
        try {
            T obj = getObjectOrDefault(chunk, xx, yy, zz);
            return obj.canInteract(inventory);
        }catch(IllegalStateException e){
            System.err.println(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean interact(Chunk chunk, int xx, int yy, int zz, PlayerInventory inventory){
        try {
            T obj = getObjectOrDefault(chunk, xx, yy, zz);
            return obj.interact(inventory);
        }catch(IllegalStateException e){
            System.err.println(e.getMessage());
            return false;
        }
    }
}
