/*
 * A fence post that fills one cube and links to neighbouring fences and to solid, non-door cubes
 * on four horizontal sides. The links are kept as bits in connectivity, which is saved with the
 * world. The bits are recomputed from the surrounding cubes on the next step after the post is
 * marked dirty. They then decide both the arms that are drawn and the collision boxes that are
 * tested. A neighbour change only sets dirty, so recomputation always happens in step and never
 * inside the notification.
 */
package mini.excavate.chunkobjects;

import bogus.core.BogusCore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import mini.excavate.Chunk;
import mini.excavate.Excavate;
import mini.excavate.PhysicsObject;
import mini.excavate.PlacementException;
import mini.excavate.PlayerInventory;
import mini.excavate.Point3;
import mini.excavate.cubes.Cube;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.ObjModel;

import world.Global;

public class FenceObject
extends ChunkObject
implements NeighborSensitiveChunkObject, CollidableChunkObject
{
	public static final int ID = Cube.FENCE.ordinal();
	
	/**
	 * Bit i belongs to Excavate.DIRECTIONS[i] in computeConnectivity and to a rotation of -i
	 * quarter turns in render. The collision boxes use bit 0 to widen toward +x, bit 2 toward -x,
	 * bit 1 toward -y and bit 3 toward +y.
	 */
	private static final byte
	C_EAST   = (byte)0b0000_0001,
	C_NORTH  = (byte)0b0000_0010,
	C_WEST   = (byte)0b0000_0100,
	C_SOUTH  = (byte)0b0000_1000;
	/**
	 * Set when the surroundings may have changed; step clears it after recomputing the links.
	 */
	boolean dirty;
	byte connectivity = (byte)0b0000_0000;
	
	public FenceObject(Chunk baseChunk, Point3 baseOffset, DataInputStream din)
	throws IOException, PlacementException
	{
		super(ID, baseChunk, baseOffset);
		// The one saved byte is read first, matching the single byte that dumpImpl writes.
		connectivity = din.readByte();
		if (baseChunk.get(baseOffset)!=ID)
			throw new PlacementException("There are no fence blocks at this position!");
		baseChunk.addObject(baseOffset, this);
		// Neighbours may have changed since saving, or may not be loaded yet, so the links are
		// recomputed on the first step.
		dirty = true;
	}
	public FenceObject(Chunk baseChunk, Point3 baseOffset)
	throws PlacementException
	{
		super(ID, baseChunk, baseOffset);
		if (baseChunk.get(baseOffset)!=Cube.AIR.ordinal())
			throw new PlacementException("Fence is obstructed...");
		// The neighbours are already in place at placement time, so the links are computed at once
		// instead of being deferred.
		computeConnectivity();
		dirty = false;
		baseChunk.addObject(baseOffset, this);
		// The cell gets the fence ID, which is the value the loading constructor checks for.
		baseChunk.set(baseOffset, FenceObject.ID, null);
	}
	@Override protected void dumpImpl(DataOutputStream dos)
	throws IOException
	{ dos.writeByte(connectivity); }
	
	@Override public long getUID()
	{ return -1; }
	
	@Override public boolean canInteract(PlayerInventory inventory)
	{ return false; }
	
	@Override public boolean interact(PlayerInventory inventory)
	{ return false; }
	
	@Override
	public void unload()
	{ /*nothing*/ }
	
	@Override
	public void destroyImpl()
	{ baseChunk.clear(baseOffset.x, baseOffset.y, baseOffset.z, null); }
	
	@Override public void step()
	{
		if (dirty)
		{
			computeConnectivity();
			dirty = false;
		}
	}
	/**
	 * For each of the four directions it finds the neighbour's world cell, which may lie in
	 * another chunk. It sets the bit for a fence, or for a non-door cube whose isSolid level is at
	 * least 3, and clears it otherwise. If the neighbour chunk is null or getIfLoaded returns -1,
	 * the bit keeps its previous value, for example the one loaded from the save.
	 */
	protected void computeConnectivity()
	{
		byte mask = 0b0000_0001;
		// Only horizontal neighbours are checked, so z stays on the post's own level.
		int z = baseOffset.z;
		for (int i=0;  i<4;  i++)
		{
			int worldX = baseChunk.getWorldX()+baseOffset.x+(int)Excavate.DIRECTIONS[i].ndx;
			int worldY = baseChunk.getWorldY()+baseOffset.y+(int)Excavate.DIRECTIONS[i].ndy;
			Chunk neighborChunk = baseChunk.grid.getChunk(worldX, worldY);
			if (neighborChunk!=null)
			{
				// Converts the world coordinates back to coordinates local to the neighbour chunk.
				int ndx = worldX-neighborChunk.getWorldX();
				int ndy = worldY-neighborChunk.getWorldY();
				int value = neighborChunk.getIfLoaded(ndx, ndy, z);
				if (value!=-1)
				{
					Cube type = Excavate.CUBES[value];
					if (
						type==Cube.FENCE ||
						(
							type!=Cube.DOOR &&
							type.impl.isSolid(neighborChunk, ndx, ndy, z)>=3
						)
					) connectivity |= mask;
					else connectivity &= ~mask;
				}
			}
			mask <<= 1;
		}
	}
	
	
	/**
	 * The arguments are ignored; any nearby change just defers a full recompute to step.
	 */
	@Override public void neighbor(Chunk nChunk, int nX, int nY, int nZ, int value)
	{ dirty = true; }
	
	
	@Override
	public void render(boolean useMaterials)
	{
		ObjModel
		poleModel = ObjModel.get(
			BogusCore.egl, Global.contentRelative("fencePole.obj"),
			null, null
		),
		fenceModel = ObjModel.get(
			BogusCore.egl, Global.contentRelative("fence.obj"),
			null, null
		);
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(
			baseChunk.getWorldX()+baseOffset.x,
			baseChunk.getWorldY()+baseOffset.y,
			baseOffset.z
		);
		// Everything is drawn about the cell's horizontal centre. The pole is always drawn, and
		// one arm is drawn per set bit, rotated -i quarter turns about z.
		mv.translatef(0.5f, 0.5f, 0);
		poleModel.useMaterials = useMaterials;
		poleModel.render();
		byte mask = 0b0000_0001;
		for (int i=0;  i<4;  i++)
		{
			if ((connectivity&mask)!=0)
			{
				mv.push();
					mv.rotatef((float)(Math.PI/2*-i), 0,0,1);
					fenceModel.useMaterials = useMaterials;
					fenceModel.render();
				mv.pop();
			}
			mask <<= 1;
		}
		mv.pop();
	}
	
	
	

	/**
	 * A central bar spans 0.375–0.625 in both x and y at full height 1, and is stretched to the
	 * cell edge on each linked side. Example: with connectivity 0b1001 (east and south), the first
	 * box is x 0.375–1.0, y 0.375–0.625, and the second box is x 0.375–0.625, y 0.375–1.0.
	 */
	@Override
	public void testCollision(PhysicsObject subject, byte passIndex)
	{
		byte c = connectivity;
		testCollisionBlock(
			subject,
			(c&C_WEST )!=0? 0.000:0.375,     0.375,  0.0,
			(c&C_EAST )!=0? 1.000:0.625,     0.625,  1.0, passIndex
		);
		// When neither north nor south is linked, the second box would lie inside the first, so it
		// is skipped.
		if ((c&(C_NORTH|C_SOUTH ))!=0)
			testCollisionBlock(
				subject,
				0.375,  (c&C_NORTH)!=0? 0.000:0.375,  0.0,
				0.625,  (c&C_SOUTH)!=0? 1.000:0.625,  1.0, passIndex
			);
	}
	/**
	 * The upper corner is built from the unshifted cell origin before the lower corner is shifted
	 * by its offsets. The subject's x and y are limited to the box's ranges with Calc.limit, and
	 * that point is passed on with height z1-z0.
	 */
	protected void testCollisionBlock(
		PhysicsObject subject,
		double relX0, double relY0, double relZ0,
		double relX1, double relY1, double relZ1,
		byte passIndex
	)
	{
		double
		x0=baseChunk.getWorldX()+baseOffset.x,
		y0=baseChunk.getWorldY()+baseOffset.y,
		z0=baseOffset.z,
		x1=x0+relX1,
		y1=y0+relY1,
		z1=z0+relZ1;
		x0 += relX0;
		y0 += relY0;
		z0 += relZ0;
		// A one-element array that both limit calls write into; it is handed to collisionPoint
		// along with the cube implementation for this object's ID.
		byte[] clamps = new byte[1];
		double x = Calc.limit(subject.pos.x(), x0, x1, clamps, (byte)0);
		double y = Calc.limit(subject.pos.y(), y0, y1, clamps, (byte)0);
		subject.collisionPoint(
			Excavate.CUBES[getClassID()].impl,
			new V3D(x, y, z0), z1-z0, clamps[0], passIndex
		);
	}
	/**
	 * Uses the same box layout as testCollision; the result is true if the subject meets either
	 * box.
	 */
	@Override
	public boolean intersects(PhysicsObject subject)
	{
		boolean r = false;
		byte c = connectivity;
		r |= intersectsBlock(
			subject,
			(c&C_WEST )!=0? 0.000:0.375,     0.375,  0.0,
			(c&C_EAST )!=0? 1.000:0.625,     0.625,  1.0
		);
		if ((c&(C_NORTH|C_SOUTH ))!=0)
			r |= intersectsBlock(
				subject,
				0.375,  (c&C_NORTH)!=0? 0.000:0.375,  0.0,
				0.625,  (c&C_SOUTH)!=0? 1.000:0.625,  1.0
			);
		return r;
	}
	protected boolean intersectsBlock(
		PhysicsObject subject,
		double relX0, double relY0, double relZ0,
		double relX1, double relY1, double relZ1
	)
	{
		double
		x0=baseChunk.getWorldX()+baseOffset.x,
		y0=baseChunk.getWorldY()+baseOffset.y,
		z0=baseOffset.z,
		x1=x0+relX1,
		y1=y0+relY1,
		z1=z0+relZ1;
		x0 += relX0;
		y0 += relY0;
		z0 += relZ0;
		double x = Calc.limit(subject.pos.x(), x0, x1);
		double y = Calc.limit(subject.pos.y(), y0, y1);
		return subject.intersects(new V3D(x, y, z0), z1-z0);
	}
	
	
	/**
	 * Uses the same box layout; the result is true if the subject stands on either box.
	 */
	@Override
	public boolean isOnGround(PhysicsObject subject)
	{
		boolean r = false;
		byte c = connectivity;
		r |= isOnGroundBlock(
			subject,
			(c&C_WEST )!=0? 0.000:0.375,     0.375,  0.0,
			(c&C_EAST )!=0? 1.000:0.625,     0.625,  1.0
		);
		if ((c&(C_NORTH|C_SOUTH ))!=0)
			r |= isOnGroundBlock(
				subject,
				0.375,  (c&C_NORTH)!=0? 0.000:0.375,  0.0,
				0.625,  (c&C_SOUTH)!=0? 1.000:0.625,  1.0
			);
		return r;
	}
	protected boolean isOnGroundBlock(
		PhysicsObject subject,
		double relX0, double relY0, double relZ0,
		double relX1, double relY1, double relZ1
	)
	{
		double
		x0=baseChunk.getWorldX()+baseOffset.x,
		y0=baseChunk.getWorldY()+baseOffset.y,
		z0=baseOffset.z,
		x1=x0+relX1,
		y1=y0+relY1,
		z1=z0+relZ1;
		x0 += relX0;
		y0 += relY0;
		z0 += relZ0;
		double x = Calc.limit(subject.pos.x(), x0, x1);
		double y = Calc.limit(subject.pos.y(), y0, y1);
		return subject.isOnGround(new V3D(x, y, z0), z1-z0);
	}
}
