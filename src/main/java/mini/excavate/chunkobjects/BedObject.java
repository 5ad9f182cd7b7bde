/*
 * Models a bed as two linked objects, a LOW end and a HIGH end, each in the cell its class ID
 * names. Placing a bed builds and writes both ends together. Loading rebuilds each end alone and
 * leaves it unlinked until step finds a matching partner at the computed cell. Using either end
 * reaches the HIGH end, which puts the player to sleep, and destroying one end clears the
 * partner's cell only while the partner still matches.
 */
package mini.excavate.chunkobjects;

import bogus.core.BogusCore;

import com.jogamp.math.geom.AABBox;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mini.excavate.Chunk;
import mini.excavate.Excavate;
import mini.excavate.PlacementException;
import mini.excavate.PlayerInventory;
import mini.excavate.Point3;
import mini.excavate.cubes.Cube;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ObjModel;

import world.Global;

public class BedObject extends BoxyCollidableChunkObject {
	/**
	 * Full cell in x and y but only half a cell high, so beds collide with a lower box than a
	 * cube.
	 */
	protected static final AABBox BOX = new AABBox(0, 0, 0, 1, 1, .5f);
	
	public static final int LOW_ID = Cube.BED_LOW.ordinal(), HIGH_ID = Cube.BED_HIGH.ordinal();
	public static final Set<Integer> IDS = new HashSet<>(Arrays.asList(LOW_ID, HIGH_ID));
	public static final Map<Integer, String> BED_MODELS_BY_ID = new HashMap<>();
	
	static {
		BED_MODELS_BY_ID.put(LOW_ID, "bedLow.obj");
		BED_MODELS_BY_ID.put(HIGH_ID, "bedHigh.obj");
	}
	
	public final int direction; // pointing from high to low end
	/**
	 * World cell of the other end, fixed at construction as this cell plus the heading from
	 * getHeadingToCounterpart, with the Compass components truncated to int.
	 */
	public final int counterpartWorldX,counterpartWorldY;
	
	/**
	 * Set until a matching partner is confirmed; while set, the bed cannot be used and is not
	 * drawn.
	 */
	protected boolean counterpartUnknown;
	
	/**
	 * Any ID other than LOW_ID maps to LOW_ID.
	 */
	public static int getCounterpartClassID(int id) {
		return id == LOW_ID ? HIGH_ID : LOW_ID;
	}
	/**
	 * Loading reads only the direction and requires the block to hold this end's ID already. It
	 * registers this end in its own chunk only, because the partner's chunk may not be loaded yet.
	 */
	public BedObject(int id, Chunk baseChunk, Point3 baseOffset, DataInputStream din) throws IOException, PlacementException {
		super(id, baseChunk, baseOffset,BOX);
		this.counterpartUnknown = true;
		this.direction = din.readInt();
		
		Compass counterpartHeading = getHeadingToCounterpart(); 
		this.counterpartWorldX = baseChunk.getWorldX() + baseOffset.x + (int)counterpartHeading.ndx;
		this.counterpartWorldY = baseChunk.getWorldY() + baseOffset.y + (int)counterpartHeading.ndy; 
		
		//verify bed block
		if (baseChunk.get(baseOffset)!=id)
			throw new PlacementException("Bed block is missing at this position!");
		baseChunk.addObject(baseOffset, this);
	}
	/**
	 * Builds an end without checks or registration, which the caller does; the partner counts as
	 * known because both ends are created together.
	 */
	protected BedObject(int id, Chunk baseChunk, Point3 baseOffset, int direction,boolean primary) throws PlacementException {
		super(id, baseChunk, baseOffset,BOX);
		this.direction = direction;
		
		Compass counterpartHeading = getHeadingToCounterpart(); 
		this.counterpartWorldX = baseChunk.getWorldX() + baseOffset.x + (int)counterpartHeading.ndx;
		this.counterpartWorldY = baseChunk.getWorldY() + baseOffset.y + (int)counterpartHeading.ndy; 
		this.counterpartUnknown = false;
	}
	/**
	 * Both checks run before anything is written: the partner's chunk must be loaded and both
	 * cells must be air. A PlacementException therefore leaves both chunks unchanged. The partner
	 * is then built with the same direction.
	 */
	public BedObject(int id, Chunk baseChunk, Point3 baseOffset, int direction) throws PlacementException {
		this(id, baseChunk, baseOffset, direction,true);
		
		Chunk otherChunk = baseChunk.grid.getChunk(counterpartWorldX, counterpartWorldY);
		if (otherChunk == null)
			throw new PlacementException("Bed cannot be placed partially on an unloaded chunk...");
		Point3 otherOffset = computeOtherOffset(otherChunk);
		
		if (!(baseChunk.get(baseOffset) == Cube.AIR.ordinal() && otherChunk.get(otherOffset) == Cube.AIR.ordinal()))
			throw new PlacementException("Bed is obstructed...");
		baseChunk.addObject(baseOffset, this);
		baseChunk.set(baseOffset, id, null);
		int otherID = getCounterpartClassID(id);
		BedObject counterpart = new BedObject(otherID, otherChunk, otherOffset, direction, false);
		otherChunk.addObject(otherOffset, counterpart);
		otherChunk.set(otherOffset, otherID, null);
	}
	
	/**
	 * World cell minus the chunk origin, keeping this end's z; e.g. world x 17 in a chunk starting
	 * at x 16 gives offset x 1.
	 */
	private Point3 computeOtherOffset(Chunk otherChunk) {
		return new Point3(this.counterpartWorldX - otherChunk.getWorldX(), this.counterpartWorldY - otherChunk.getWorldY(), this.baseOffset.z);
	}
	
	/**
	 * The LOW end adds 2 before the modulo 4; e.g. direction 3 gives index 3 for HIGH and 1 for
	 * LOW.
	 */
	protected Compass getHeadingToCounterpart() {
		int dir = this.direction + (getClassID()==LOW_ID ? 2 : 0);
		return Excavate.DIRECTIONS[dir % 4];
	}
	
	@Override
	protected void dumpImpl(DataOutputStream dos) throws IOException {
		dos.writeInt(direction);
	}

	@Override
	public long getUID() {
		return -1;
	}
	
	@Override
	public boolean canInteract(PlayerInventory inventory) {
		return !counterpartUnknown; //TODO when assigning a counterpart, mark it as UNKNOWN until it's known again...
	}
	@Override
	public boolean interact(PlayerInventory inventory) {
		// A LOW end forwards to its partner, returning false if the partner's chunk is unloaded or
		// no longer holds a match; the HIGH end sleeps the player in its cell at direction quarter
		// turns.
		if (getClassID() == LOW_ID) {
			//redirect the interaction to the HIGH end
			Chunk otherChunk = this.baseChunk.grid.getChunk(counterpartWorldX, counterpartWorldY);
			if (otherChunk != null) {
				Point3 otherOffset = computeOtherOffset(otherChunk);
				ChunkObject counterpart = otherChunk.getObject(otherOffset);
				if (isCounterpart(counterpart)) {
					counterpart.interact(inventory);
					return true;
				}
			}
		}
		else {
			//actual interaction with the bed at the HIGH end	
			baseChunk.grid.ex.player.setSleeping(baseChunk, baseOffset.x, baseOffset.y, baseOffset.z, .5f * (float)Math.PI * direction, true);
			return true;
		}
		return false;
	}

	@Override
	public void destroyImpl() {
		// This cell is always cleared; a different object now standing in the partner's cell is
		// left alone.
		baseChunk.clear(baseOffset.x, baseOffset.y, baseOffset.z, null);
		Chunk otherChunk = this.baseChunk.grid.getChunk(counterpartWorldX, counterpartWorldY);
		if (otherChunk != null) {
			Point3 otherOffset = computeOtherOffset(otherChunk);
			ChunkObject counterpart = otherChunk.getObject(otherOffset);
			if (isCounterpart(counterpart)) { //TEST if the counterpart object was already replaced by something else
				otherChunk.clear(otherOffset.x, otherOffset.y, otherOffset.z, null);
			}
		}
	}

	@Override
	public void step() {
		if (counterpartUnknown) {
			Chunk otherChunk = this.baseChunk.grid.getChunk(counterpartWorldX, counterpartWorldY);
			if (otherChunk != null) {
				Point3 otherOffset = computeOtherOffset(otherChunk);
				ChunkObject counterpart = otherChunk.getObject(otherOffset);
				if (isCounterpart(counterpart))
					counterpartUnknown = false;
				else {
					//counterpart was destroyed while this chunk was unloaded, destroy this bed as well
					System.out.println(this + "'s (at "+this.baseOffset+") counterpart ("+counterpart+" at "+otherOffset+" of "+otherChunk.getObjects()+") was destroyed while the chunk was unloaded.");
					// Destruction goes on the grid's queue instead of running inside step.
					baseChunk.grid.enqueue(() -> destroy());
				}
			}
		}
	}

	protected boolean isCounterpart(ChunkObject counterpart) {
		// A match must be non-null, carry the opposite end's ID, be a BedObject and share this
		// direction.
		if (counterpart != null && counterpart.getClassID()==getCounterpartClassID(getClassID()) && counterpart instanceof BedObject && ((BedObject)counterpart).direction == this.direction)
			return true;
		return false;
	}

	@Override
	public void unload() {
		//NOP
	}
	
	@Override
	public void render(boolean useMaterials) {
		if (counterpartUnknown)
			return;
		ObjModel model = ObjModel.get(BogusCore.egl,Global.contentRelative(BED_MODELS_BY_ID.get(getClassID())),null,null);
		
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		// Moves to the cell corner, then its centre, and turns by direction minus one quarter
		// turns about -z; direction 1 draws unrotated.
		mv.translated(baseChunk.getWorldX() + baseOffset.x, baseChunk.getWorldY() + baseOffset.y, baseOffset.z);
		mv.translatef(0.5f, 0.5f, 0);
		mv.rotatef(.5f*(float)Math.PI*(direction-1), 0, 0, -1);
		
		model.useMaterials = useMaterials;
		model.render();
		
		mv.pop();
	}
}
