/*
 * A door that fills its base cell and the cell directly above, with one object registered under
 * both offsets. A player toggles it open or shut and hears a sound. The direction and open flag
 * are saved in that order, and render turns an open door one extra quarter turn.
 */
package mini.excavate.chunkobjects;

import audio.Audio;

import bogus.core.BogusCore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import mini.excavate.Chunk;
import mini.excavate.PlacementException;
import mini.excavate.PlayerInventory;
import mini.excavate.Point3;
import mini.excavate.cubes.Cube;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ObjModel;

import world.Global;

public class DoorObject extends ChunkObject {
	public static final int ID = Cube.DOOR.ordinal();
	
	public final int direction;
	/**
	 * Cell directly above the base; it holds a DOOR block as well.
	 */
	public final Point3 upperOffset;
	
	private boolean open;
	
	public DoorObject(Chunk chunk, Point3 baseOffset, DataInputStream din) throws IOException, PlacementException  {
		super(ID, chunk, baseOffset);
		this.direction = din.readInt();
		this.upperOffset = new Point3(baseOffset.x,baseOffset.y,baseOffset.z+1);
		
		// the upper half must still fit below the top layer
		if (baseOffset.z >= 47)
			throw new PlacementException("Cannot place a door this high up...");
		// Both cells must already hold DOOR blocks.
		if (!(chunk.get(baseOffset)==ID && chunk.get(upperOffset)==ID))
			throw new PlacementException("Door blocks are missing at this position!");
		chunk.addObject(baseOffset, this);
		chunk.addObject(upperOffset, this);
		// Read after the checks, so it must stay second in the stream to match dumpImpl.
		this.open = din.readBoolean();
	}
	
	public DoorObject(Chunk chunk, Point3 baseOffset, int direction) throws PlacementException  {
		super(ID, chunk, baseOffset);
		this.direction = direction;
		this.upperOffset = new Point3(baseOffset.x,baseOffset.y,baseOffset.z+1);
		
		if (baseOffset.z >= 47)
			throw new PlacementException("Cannot place a door this high up...");
		// Both cells must be air; the object is registered in both before the blocks are written.
		if (!(chunk.get(baseOffset) == Cube.AIR.ordinal() && chunk.get(upperOffset) == Cube.AIR.ordinal()))
			throw new PlacementException("Door is obstructed...");
		chunk.addObject(baseOffset, this);
		chunk.addObject(upperOffset, this);
		
		chunk.set(baseOffset, ID, null);
		chunk.set(upperOffset, ID, null);
		this.open = false;
	}

	@Override
	protected void dumpImpl(DataOutputStream dos) throws IOException {
		dos.writeInt(direction);
		dos.writeBoolean(open);
	}

	@Override
	public long getUID() {
		return -1;
	}
	
	@Override
	public boolean canInteract(PlayerInventory inventory) {
		return true;
	}
	@Override
	public boolean interact(PlayerInventory inventory) {
		// The sound follows the new state; the last argument is drawn from 0.95 up to but not
		// including 1.05.
		this.open = !this.open;
		
		if (open)
			Audio.play("doorOpen",pos(),1,null,0.95+0.1*Math.random());
		else
			Audio.play("doorClose",pos(),1,null,0.95+0.1*Math.random());
		
		return true;
	}
	
	public boolean isOpen() {
		return open;
	}

	@Override
	public void destroyImpl() {
		// Both cells are cleared, because the door fills two.
		baseChunk.clear(baseOffset.x, baseOffset.y, baseOffset.z, null);
		baseChunk.clear(upperOffset.x, upperOffset.y, upperOffset.z, null);
		//TODO drop as pickup
	}

	@Override
	public void step() {
		//NOP
	}
	
	@Override
	public void render(boolean useMaterials) {
		ObjModel model = ObjModel.get(BogusCore.egl,Global.contentRelative("door.obj"),null,null);
		
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(baseChunk.getWorldX() + baseOffset.x, baseChunk.getWorldY() + baseOffset.y, baseOffset.z);
		mv.translatef(0.5f, 0.5f, 0);
		mv.rotatef((float)Math.PI*direction*.5f, 0,0,-1);
		// An open door adds a quarter turn, so an open door with direction 1 is drawn like a
		// closed one with direction 2.
		if (open)
			mv.rotatef((float)Math.PI*.5f, 0,0,-1);
		
		model.useMaterials = useMaterials;
		model.render();
		
		mv.pop();
	}

	@Override
	public void unload() {
		//NOP
	}	
}
