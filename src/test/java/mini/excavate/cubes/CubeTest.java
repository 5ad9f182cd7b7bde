package mini.excavate.cubes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CubeTest {
	/**
	 * Chunk.genModel meshes only cells from 0x20 up: every cube with faces of its own (chests are
	 * made of their blocks) must lie there, air and the cubes drawn as objects below.
	 */
	@Test
	public void voxelCubesLieFrom0x20() {
		for (Cube c : Cube.values()) {
			// Chests count as voxels although they have a chunk object.
			boolean voxel = !(c.impl instanceof AirImpl) && (!(c.impl instanceof CubeWithChunkObjectImpl) || c.impl instanceof ChestImpl);
			// Depends on ordinals: reordering Cube constants can break the split at 0x20.
			assertEquals(c.name(), voxel, c.ordinal() >= 0x20);
		}
	}
}
