/*
 * Decorative single-cube flowers, a rose or a tulip, told apart only by their cube ID. They save
 * no extra data, never interact and do nothing per step. They render the model file mapped from
 * their ID at the centre of the cell.
 */
package mini.excavate.chunkobjects;

import bogus.core.BogusCore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mini.excavate.Chunk;
import mini.excavate.PlacementException;
import mini.excavate.PlayerInventory;
import mini.excavate.Point3;
import mini.excavate.cubes.Cube;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ObjModel;

import world.Global;

public class FlowerObject
extends ChunkObject
{
	public static final int
		ROSE_ID = Cube.ROSE.ordinal(), TULIP_ID = Cube.TULIP.ordinal();
	/**
	 * The IDs handled here. FLOWER_MODELS_BY_ID needs an entry for each one, because render looks
	 * the model up by class ID.
	 */
	public static final Set<Integer> IDS = new HashSet<>(Arrays.asList(
		ROSE_ID, TULIP_ID
	));
	public static final Map<Integer, String> FLOWER_MODELS_BY_ID = new HashMap<>();
	static
	{
		FLOWER_MODELS_BY_ID.put(ROSE_ID, "rose.obj");
		FLOWER_MODELS_BY_ID.put(TULIP_ID, "tulip.obj");
	}
	
	/**
	 * Reads nothing from din, which matches the empty dumpImpl. It only checks that the cell
	 * already holds this flower's ID.
	 */
	public FlowerObject(int id, Chunk baseChunk, Point3 baseOffset, DataInputStream din)
	throws IOException, PlacementException
	{
		super(id, baseChunk, baseOffset);
		if (baseChunk.get(baseOffset)!=id)
			throw new PlacementException("There are no flower blocks at this position!");
		baseChunk.addObject(baseOffset, this);
	}
	/**
	 * Placement needs an empty cell. The constructor then registers the object and writes the
	 * flower ID into the cell.
	 */
	public FlowerObject(int id, Chunk baseChunk, Point3 baseOffset)
	throws PlacementException
	{
		super(id, baseChunk, baseOffset);
		if (baseChunk.get(baseOffset)!=Cube.AIR.ordinal())
			throw new PlacementException("Flower is obstructed...");
		baseChunk.addObject(baseOffset, this);
		baseChunk.set(baseOffset, id, null);
	}
	@Override protected void dumpImpl(DataOutputStream dos)
	throws IOException
	{ /*nothing*/ }
	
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
	{}
	
	@Override
	public void render(boolean useMaterials)
	{
		ObjModel model = ObjModel.get(
			BogusCore.egl,
			Global.contentRelative(FLOWER_MODELS_BY_ID.get(getClassID())),
			null, null
		);
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
			mv.translated(
				baseChunk.getWorldX()+baseOffset.x,
				baseChunk.getWorldY()+baseOffset.y,
				baseOffset.z
			);
			// Shifts half a cell in x and y so the model's origin sits at the horizontal centre of
			// the cell, on its floor.
			mv.translatef(0.5f, 0.5f, 0);
			model.useMaterials = useMaterials;
			model.render();
		mv.pop();
	}
}
