/*
 * Loads one chunk object from a stream and saves one through ChunkObject.dump. Reading takes the
 * header dump writes (class ID, then x, y, z offsets) and picks the class by ID. The chosen
 * constructor reads its own remaining fields and registers itself with the chunk. Only
 * FridgeObject receives the format version.
 */
package mini.excavate.chunkobjects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import mini.excavate.Chunk;
import mini.excavate.PlacementException;
import mini.excavate.Point3;

public class ChunkObjectIO {
	public static void readObject(Chunk chunk, DataInputStream din, short version) throws IOException {
		int id = din.readInt();
		// Read order must match dump: ID, then x, y, z.
		int x = din.readInt(), y = din.readInt(), z = din.readInt();
		Point3 baseOffset = new Point3(x,y,z);
		
		try {
			//Select based on ID
			if (id == DoorObject.ID)
				new DoorObject(chunk, baseOffset, din);
			else if (id == BoxObject.ID)
				new BoxObject(chunk, baseOffset, din);
			else if (FridgeObject.IDS.contains(id))
				new FridgeObject(id, chunk, baseOffset, din, version);
			else if (BedObject.IDS.contains(id))
				new BedObject(id, chunk, baseOffset, din);
			else if (FlowerObject.IDS.contains(id))
				new FlowerObject(id, chunk, baseOffset, din);
			else if (id == FenceObject.ID)
				new FenceObject(chunk,baseOffset,din);
			else if (id == GlassObject.ID)
				new GlassObject(chunk, baseOffset, din);
			else if (ChestObject.IDS.contains(id))
				new ChestObject(id, chunk, baseOffset, din);
			else if (PaintingObject.IDS.contains(id))
				new PaintingObject(id, chunk, baseOffset, din);
			else
				throw new IOException("Unknown class ID: "+id);
		}
		catch (PlacementException e) {
			// A saved object whose blocks do not match its position is reported as an IOException.
			throw new IOException("Invalid position for object in file!",e);
		}
	}

	public static void writeObject(Chunk chunk, ChunkObject obj, DataOutputStream dos) throws IOException {
		obj.dump(dos);
	}
}
