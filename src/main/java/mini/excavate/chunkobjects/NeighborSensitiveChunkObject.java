/*
 * Callback interface for objects told of a neighbouring cube's chunk, position and value.
 */
package mini.excavate.chunkobjects;

import mini.excavate.Chunk;

public interface NeighborSensitiveChunkObject
{
	public void neighbor(Chunk nChunk, int nX, int nY, int nZ, int value);
}
