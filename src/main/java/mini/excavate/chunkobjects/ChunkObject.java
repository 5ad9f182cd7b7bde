package mini.excavate.chunkobjects;

import java.io.DataOutputStream;
import java.io.IOException;

import mini.excavate.Chunk;
import mini.excavate.PlayerInventory;
import mini.excavate.Point3;

/**
 * These occupy space in the chunks, so we have to prevent blocks from being replaced on top of them, or otherwise overlapping with the object positions.
 * Each ChunkObject MUST report the corresponding ClassID of its cube class ID.
 */
public abstract class ChunkObject {
	private final int cls_id;
	public final Chunk baseChunk;
	public final Point3 baseOffset;
	private boolean destroyed;
	
	/**
	 * cls_id must be the cube ordinal of the block this object sits on, as the loaders check it
	 * against the chunk.
	 */
	public ChunkObject(int cls_id, Chunk ch, Point3 offset) {
		this.cls_id = cls_id;
		this.baseChunk = ch;
		this.baseOffset = offset;
		this.destroyed = false;
	}
	
	public boolean canInteract(PlayerInventory inventory) {
		return false;
	}
	/**
	 * By default only reports whether interaction is allowed; subclasses with an effect override
	 * it.
	 */
	public boolean interact(PlayerInventory inventory) {
		return canInteract(inventory);
	}
	
	public abstract long getUID();
	
	public abstract void step();
	
	/**
	 * The flag is set before destroyImpl so code run during removal already sees the object as
	 * destroyed.
	 */
	public final void destroy() { //TODO what about objects which are in other chunks, but occupy positions in this chunk too?
		this.destroyed = true;
		destroyImpl();
	}
	
	protected abstract void destroyImpl();
	
	/**
	 * Center of the base cell in world coordinates, used as a sound position.
	 */
	protected double[] pos() {
		return new double[]{ baseChunk.getWorldX() + baseOffset.x + 0.5, baseChunk.getWorldY() + baseOffset.y + 0.5, baseOffset.z +0.5 };
	}
	
	public abstract void render(boolean useMaterials);
	
	public boolean isDestroyed() {
		return destroyed;
	}

	public final int getClassID() {
		return cls_id;
	}

	/**
	 * Record layout: class ID, then base offset x, y, z, then subclass data;
	 * ChunkObjectIO.readObject reads it in the same order.
	 */
	public final void dump(DataOutputStream dos) throws IOException {
		dos.writeInt(cls_id);
		dos.writeInt(baseOffset.x);
		dos.writeInt(baseOffset.y);
		dos.writeInt(baseOffset.z);
		dumpImpl(dos);
	}
	
	protected abstract void dumpImpl(DataOutputStream dos) throws IOException;
	
	public abstract void unload();
}
