/*
 * A chest whose facing is encoded in its class ID, one of four chest cube IDs. Its contents are
 * looked up elsewhere by uid, so only the uid is saved. Interacting opens an InventoriesUI that
 * pairs the player's inventory with the chest found by uid. Nothing is drawn, since the chest is
 * made of blocks.
 */
package mini.excavate.chunkobjects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mini.excavate.Chunk;
import mini.excavate.InventoriesUI;
import mini.excavate.PlacementException;
import mini.excavate.PlayerInventory;
import mini.excavate.Point3;
import mini.excavate.cubes.Cube;

public class ChestObject extends ChunkObject {
	public static final int E_ID = Cube.CHEST_E.ordinal(), N_ID = Cube.CHEST_N.ordinal(), W_ID = Cube.CHEST_W.ordinal(), S_ID = Cube.CHEST_S.ordinal();
	/**
	 * Index by direction 0 to 3; any other direction throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] DIRS = { E_ID,N_ID,W_ID,S_ID };
	public static final Set<Integer> IDS = new HashSet<>(Arrays.asList(E_ID,N_ID,W_ID,S_ID));
	
	public final long uid;
	
	public ChestObject(int id, Chunk chunk, Point3 baseOffset, DataInputStream din) throws IOException, PlacementException {
		super(id, chunk, baseOffset);
		this.uid = din.readLong();
		// The result of this lookup is discarded.
		baseChunk.grid.ex.getChestByUID(uid);
		
		if (chunk.get(baseOffset)!=id)
			throw new PlacementException("There are no chest blocks at this position!");
		chunk.addObject(baseOffset, this);
	}
		
	public ChestObject(Chunk chunk, Point3 baseOffset, long uid, int direction) throws PlacementException  {
		super(DIRS[direction], chunk, baseOffset);
		// A uid of -1 asks for a newly generated uid; any other value is reused as given.
		if (uid==-1)
			this.uid = chunk.grid.ex.genChestUID(this);
		else
			this.uid = uid;
		
		if (chunk.get(baseOffset) != Cube.AIR.ordinal())
			throw new PlacementException("Chest is obstructed...");
		chunk.addObject(baseOffset, this);
		chunk.set(baseOffset, getClassID(), null);
	}
	
	@Override
	protected void dumpImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(uid);
	}

	@Override
	public long getUID() {
		return uid;
	}
	
	@Override
	public boolean canInteract(PlayerInventory inventory) {
		return true;
	}

	@Override
	public boolean interact(PlayerInventory inventory) {
		new InventoriesUI(baseChunk.grid.ex,(byte)0, inventory, baseChunk.grid.ex.getChestByUID(uid));
		return true;
	}

	@Override
	public void unload() {
		//NOP		
	}
	
	@Override
	public void destroyImpl() {
		baseChunk.clear(baseOffset.x, baseOffset.y, baseOffset.z, null);
	}

	@Override
	public void step() {
		//NOP
	}
	
	@Override
	public void render(boolean useMaterials) {
		//NOP made of the surrounding blocks
	}
}
