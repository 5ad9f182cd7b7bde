/*
 * A simpler generator. Each column's surface height comes from a sine of world x and a cosine of
 * world y. The surface is grass, the three layers below are dirt, deeper cells are stone, and
 * cells above are air. The work is paced over the requested time in the same way as BSGen.
 */
package mini.excavate;

import java.util.function.BooleanSupplier;

import mini.excavate.cubes.Cube;

import owg.util.Calc;

public class BadGen implements ChunkGen {
  
  public BadGen() {}
  
  @Override
  public void crawl(Chunk chunk, byte[] bs, BooleanSupplier read, int desiredTimeInMillis) {
    
    long t0 = System.currentTimeMillis();
    
    int i = 0;
    final int wx = chunk.getWorldX(), wy = chunk.getWorldY();
    for(int z = 0; z < Chunk.SIZE_Z && read.getAsBoolean(); z++) {
      for(int y = 0; y < Chunk.SIZE; y++)
        for(int x = 0; x < Chunk.SIZE; x++) {
          
          // At world (0, 0) this is 8 + 0 + 3 = 11; the int cast truncates toward zero.
          final int threshold =
              (int)(8 + 4 * Math.sin((wx + x) / 100.0) + 3 * Math.cos((wy + y) / 16.0));
          
          if(z == threshold)
            bs[i] = Cube.GRASS.byteValue;
          else if(z < threshold - 3)
            bs[i] = Cube.STONE.byteValue;
          else if(z < threshold)
            bs[i] = Cube.DIRT.byteValue;
          else
            bs[i] = Cube.AIR.byteValue;
          
          i++;
          
        }
      
      long scheduledTime = z * desiredTimeInMillis / Chunk.SIZE_Z;
      long currentTime = System.currentTimeMillis();
      long aheadOfTime = t0 + scheduledTime - currentTime;
      if(aheadOfTime > 0)
        Calc.forceSleep(aheadOfTime);
      
    }
    
  }
  
  @Override
  public Cube getGrassAt(int x, int y) {
    return Cube.GRASS;
  }
  
}
