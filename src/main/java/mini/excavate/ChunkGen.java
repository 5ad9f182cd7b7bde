package mini.excavate;

import java.util.function.BooleanSupplier;

import mini.excavate.cubes.Cube;

public interface ChunkGen {
  
  /**
   * Fills bs as needed.
   */
  void crawl(Chunk chunk, byte[] bs, BooleanSupplier read, int desiredTimeInMillis);
  
  /**
   * Queries the approximate kind of #Cube.GRASS that would generate at (x, y).
   */
  Cube getGrassAt(int x, int y);
  
}
