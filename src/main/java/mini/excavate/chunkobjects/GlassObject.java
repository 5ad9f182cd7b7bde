/*
 * A glass cube drawn as a textured unit cube using one frame, subimage, of the sprGlass texture;
 * that byte is all it saves. It has no interaction and no per-step behaviour. Destroying it clears
 * the cell and plays a randomly chosen glass-break sound at its position.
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
import owg.util.opengl.TextureLib;

public class GlassObject
extends ChunkObject
{
	public static final int ID = Cube.GLASS.ordinal();
	
	public final byte subimage;
	
	/**
	 * Loading requires the cell to hold glass already. The subimage is the single byte that
	 * dumpImpl writes.
	 */
	public GlassObject(Chunk baseChunk, Point3 baseOffset, DataInputStream din)
	throws IOException, PlacementException
	{
		super(ID, baseChunk, baseOffset);
		if (baseChunk.get(baseOffset)!=ID)
			throw new PlacementException("There are no glass blocks at this position!");
		baseChunk.addObject(baseOffset, this);
		subimage = din.readByte();
	}
	public GlassObject(Chunk baseChunk, Point3 baseOffset, byte subimage)
	throws PlacementException
	{
		super(ID, baseChunk, baseOffset);
		if (baseChunk.get(baseOffset)!=Cube.AIR.ordinal())
			throw new PlacementException("Glass is obstructed...");
		baseChunk.addObject(baseOffset, this);
		baseChunk.set(baseOffset, GlassObject.ID, null);
		this.subimage = subimage;
	}
	@Override protected void dumpImpl(DataOutputStream dos)
	throws IOException
	{ dos.writeByte(subimage); }
	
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
	{
		baseChunk.clear(baseOffset.x, baseOffset.y, baseOffset.z, null);
		// (int)(1+4*Math.random()) gives 1 to 4, which picks one of glassBreak1 to glassBreak4.
		// The last argument varies between 0.95 and 1.05.
		Audio.play(
			"glassBreak"+(int)(1+4*Math.random()),
			baseChunk.pos(baseOffset.x, baseOffset.y, baseOffset.z),
			0.67,
			null,
			0.95+Math.random()*0.1
		);
	}
	
	@Override public void step()
	{}
	
	@Override
	public void render(boolean useMaterials)
	{
		BogusCore.egl.enableTexture2D(TextureLib.tex("sprGlass"), subimage);
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(
			baseChunk.getWorldX()+baseOffset.x,
			baseChunk.getWorldY()+baseOffset.y,
			baseOffset.z
		);
		// Moves to the cell centre and halves the scale before the shared unit cube is drawn.
		mv.translatef(0.5f, 0.5f, 0.5f);
		mv.scalef(0.5f, 0.5f, 0.5f);
		// With materials off, the texture matrix is reset to identity before drawing.
		if (!useMaterials)
			BogusCore.egl.textureMatrix().identity();
		BogusCore.egl.unitCube.render();
		mv.pop();
		// Disables the texture so later draws do not use the glass sprite.
		BogusCore.egl.disableTexture();
	}
}
