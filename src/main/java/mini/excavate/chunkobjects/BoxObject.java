/*
 * A single-cell box block that owns a Dogg standing on top of it. Both constructors register the
 * box in its chunk and then spawn the Dogg, so every live box has one. Only the direction is
 * saved. Unloading and destroying both remove the Dogg, and a later reload spawns a new one.
 */
package mini.excavate.chunkobjects;

import bogus.core.BogusCore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import mini.excavate.Chunk;
import mini.excavate.Dogg;
import mini.excavate.PlacementException;
import mini.excavate.PlayerInventory;
import mini.excavate.Point3;
import mini.excavate.cubes.Cube;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.ObjModel;

import world.Global;

public class BoxObject extends ChunkObject {
	public static final int ID = Cube.BOX.ordinal();
	
	public final int direction;
	
	/**
	 * Created once per box in spawnDogg and removed in unload or destroyImpl.
	 */
	private Dogg spawn;
	
	
	public BoxObject(Chunk chunk, Point3 baseOffset, DataInputStream din) throws IOException, PlacementException {
		super(ID, chunk, baseOffset);
		this.direction = din.readInt();
		
		if (chunk.get(baseOffset)!=ID)
			throw new PlacementException("There are no box blocks at this position!");
		
		chunk.addObject(baseOffset, this);
		spawnDogg();
	}
		
	/**
	 * Requires an air cell, registers the object and then writes the BOX block.
	 */
	public BoxObject(Chunk chunk, Point3 baseOffset, int direction) throws PlacementException  {
		super(ID, chunk, baseOffset);
		this.direction = direction;
		
		if (chunk.get(baseOffset) != Cube.AIR.ordinal())
			throw new PlacementException("Box is obstructed...");
		chunk.addObject(baseOffset, this);
		chunk.set(baseOffset, ID, null);
		spawnDogg();
	}
	
	private void spawnDogg() {
		assert spawn == null;
		// Placed at the cell's centre one level above the box, facing direction quarter turns.
		spawn = new Dogg(baseChunk.grid.ex, new V3D(baseChunk.getWorldX() + baseOffset.x + 0.5, baseChunk.getWorldY() + baseOffset.y + 0.5, baseOffset.z + 1), direction * 0.5f * (float)Math.PI);		
	}

	@Override
	public long getUID() {
		return -1;
	}

	@Override
	protected void dumpImpl(DataOutputStream dos) throws IOException {
		dos.writeInt(direction);
	}

	@Override
	public boolean canInteract(PlayerInventory inventory) {
		return false;
	}

	@Override
	public boolean interact(PlayerInventory inventory) {
		return false;
	}

	@Override
	public void unload() {
		// Reloading the chunk runs the stream constructor, which spawns a fresh Dogg.
		spawn.destroy();
	}
	
	@Override
	public void destroyImpl() {
		baseChunk.clear(baseOffset.x, baseOffset.y, baseOffset.z, null);
		spawn.destroy();
	}

	@Override
	public void step() {
		//NOP
	}
	
	@Override
	public void render(boolean useMaterials) {
		ObjModel model = ObjModel.get(BogusCore.egl,Global.contentRelative("cardboard.obj"),null,null);
		
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(baseChunk.getWorldX() + baseOffset.x, baseChunk.getWorldY() + baseOffset.y, baseOffset.z);
		mv.translatef(0.5f, 0.5f, 0);
		// Unlike the bed, no quarter turn is subtracted: direction 0 draws unrotated.
		mv.rotatef((float)Math.PI*direction*0.5f, 0,0,-1);
		
		model.useMaterials = useMaterials;
		model.render();
		
		mv.pop();
	}
}
