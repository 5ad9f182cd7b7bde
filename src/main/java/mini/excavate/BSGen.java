/*
 * Generates a chunk's cubes. The chunk's world position picks a region shape, four hashed corner
 * values give a smooth height field, and a seed hashed from the same position scatters trees. bs
 * is then filled layer by layer, and the method sleeps between layers to spread the work over the
 * requested time. A false read stops the fill early.
 */
package mini.excavate;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

import mini.excavate.cubes.Cube;

import owg.util.Calc;

public class BSGen implements ChunkGen {
  
  private static final double SEED = 612.0;
  
  public static final int BOGUS_HOUSE_X0 = 3;
  public static final int BOGUS_HOUSE_X1 = 21;
  public static final int BOGUS_HOUSE_Y0 = 3;
  public static final int BOGUS_HOUSE_Y1 = 21;
  
  public static final int BOGUS_HOUSE_CHUNK_X = 0;
  public static final int BOGUS_HOUSE_CHUNK_Y = 24;
  public static final int BOGUS_HOUSE_GROUND_Z = 7;
  
  public static final int BORGUS_HOUSE_A_CHUNK_X = 0;
  public static final int BORGUS_HOUSE_A_CHUNK_Y = -24;
  public static final int BORGUS_HOUSE_B_CHUNK_X = 24;
  public static final int BORGUS_HOUSE_B_CHUNK_Y = -24;
  
  public static final int ROAD_CHUNK_X = -48;
  public static final int ROAD_Z = 11;
  public static final int ROAD_WIDTH = 9;
  
  protected static interface Region {
    
    public boolean includes(int x, int y);
    
  }
  
  protected static final Region PLAIN = (x, y) -> true;
  /**
   * With ROAD_WIDTH 9, columns below 15 hold ordinary terrain and columns from 15 up are road.
   */
  protected static final Region ROAD = (x, y) -> x < 24-ROAD_WIDTH;
  /**
   * Includes no cells, so every cell of such a chunk goes to the walled-base branch.
   */
  protected static final Region BORGUS_HOUSE = (x, y) -> {
    return false;
  };
  /**
   * Includes only cells outside the square from 3 to 20 on both axes, which leaves a gravel floor
   * inside it.
   */
  protected static final Region BOGUS_HOUSE = (x, y) -> {
    return x < BOGUS_HOUSE_X0 || x >= BOGUS_HOUSE_X1 || y < BOGUS_HOUSE_Y0 || y >= BOGUS_HOUSE_Y1;
  };
  
  public BSGen() {}
  
  @Override
  public void crawl(Chunk chunk, byte[] bs, BooleanSupplier read, int desiredTimeInMillis) {
    
    long t0 = System.currentTimeMillis();
    
    final int wx = chunk.getWorldX(), wy = chunk.getWorldY();
    
    final Region region;
    if(wx == ROAD_CHUNK_X)
      region = ROAD;
    else if(wx == BOGUS_HOUSE_CHUNK_X && wy == BOGUS_HOUSE_CHUNK_Y)
      region = BOGUS_HOUSE;
    else if((wx == BORGUS_HOUSE_A_CHUNK_X || wx == BORGUS_HOUSE_B_CHUNK_X)
        && (wy == BORGUS_HOUSE_A_CHUNK_Y || wy == BORGUS_HOUSE_A_CHUNK_Y))
      region = BORGUS_HOUSE;
    else
      region = PLAIN;
    
    final int N = 2;
    // The corners sit at the chunk origin and one chunk size beyond it, so a chunk whose origin
    // lies there hashes the same value and the heights meet at the border.
    double[][] grid = new double[N][N];
    for(int j = 0; j < N; j++)
      for(int i = 0; i < N; i++)
        grid[j][i] =
            rand(wx + i * (Chunk.SIZE / (N - 1)), wy + j * (Chunk.SIZE / (N - 1)), 2.0);
        
    Random random = new Random((long)(65536 * rand(wx, wy, 1.0)));
    ArrayList<Point> forest = new ArrayList<>();
    // The bound draws a new number on every pass, so the loop ends at the first draw whose
    // remainder is at most i; a negative remainder also ends it.
    for(int i = 0; i < random.nextInt() % 100; i++) {
      int xx = 2 + Calc.cyclic(random.nextInt(), Chunk.SIZE - 4);
      int yy = 2 + Calc.cyclic(random.nextInt(), Chunk.SIZE - 4);
      // A tree is kept only if its centre and the four diagonal points 2 cells away all lie in the
      // region; it is stored in world coordinates.
      if(region.includes(xx, yy)
          && region.includes(xx - 2, yy - 2)
          && region.includes(xx + 2, yy - 2)
          && region.includes(xx - 2, yy + 2)
          && region.includes(xx + 2, yy + 2))
        forest.add(new Point(wx + xx, wy + yy));
    }
    
    // bs is filled by z, then y, then x, so a cell's index is (z * SIZE + y) * SIZE + x; i
    // advances for every cell, even when nothing is written.
    int i = 0;
    for(int z = 0; z < Chunk.SIZE_Z && read.getAsBoolean(); z++) {
      for(int y = 0; y < Chunk.SIZE; y++) {
        for(int x = 0; x < Chunk.SIZE; x++) {
          
          if(z == 0)
            bs[i] = Cube.BEDROCK.byteValue;
          else if(region.includes(x, y)) {
            
            final int cx = wx + x, cy = wy + y, threshold = getThreshold(grid, N, x, y);
            
            if(z > threshold) {
              
              // Finds this chunk's nearest tree by squared distance; with no trees the cell keeps
              // whatever bs already held.
              Point nearestTree = null;
              int ntd = Integer.MAX_VALUE;
              for(Point t : forest) {
                int dx = cx - t.x, dy = cy - t.y;
                int d = dx*dx + dy*dy;
                if(d < ntd) {
                  ntd = d;
                  nearestTree = t;
                }
              }
              
              int h = 7;
              
              if(nearestTree != null) {
                // The trunk fills the tree's own column from 1 to 6 above the surface. Leaves need
                // a squared distance under 16, between bounds that narrow with distance: at
                // distance 9 they run from threshold + 6 to + 9.
                if(nearestTree.x == cx && nearestTree.y == cy && z < threshold + h)
                  bs[i] = Cube.TRUNK.byteValue;
                else if(ntd < 16 && z > threshold + h - 3 + (ntd / 6)
                    && z < threshold + h + 4 - (ntd / 6))
                  bs[i] = Cube.LEAVES.byteValue;
              }
              
            } else if(z == threshold)
              bs[i] = getGrassAt(cx, cy).byteValue;
            else if(z < threshold - 3)
              bs[i] = Cube.STONE.byteValue;
            else if(z < threshold)
              bs[i] = Cube.DIRT.byteValue;
            else
              bs[i] = Cube.AIR.byteValue;
            
          } else if(region == ROAD) {
            
            final int threshold = ROAD_Z;
            
            if(z == threshold) {
              // The middle road column, 15 + 4 = 19, gets gold on three rows out of four, which
              // makes a dashed line.
              if(x == (24 - ROAD_WIDTH) + ROAD_WIDTH/2 && y%4 != 0)
                bs[i] = Cube.GOLD.byteValue;
              else
                bs[i] = Cube.STONE.byteValue;
            } else if(z < threshold)
              bs[i] = Cube.GRAVEL.byteValue;
            else
              bs[i] = Cube.AIR.byteValue;
            
          } else if(region == BOGUS_HOUSE) {
            
            final int threshold = BOGUS_HOUSE_GROUND_Z;
            
            if(z <= threshold)
              bs[i] = Cube.GRAVEL.byteValue;
            else
              bs[i] = Cube.AIR.byteValue;
            
          } else if(region == BORGUS_HOUSE) {
            
            // A stone floor at 13 over gravel, with stone on the chunk's edge cells from the
            // terrain height up to the floor.
            final int threshold = 13;
            
            if(z == threshold)
              bs[i] = Cube.STONE.byteValue;
            else if(z < threshold) {
              if(z < getThreshold(grid, N, x, y) || (!(x == 0 || y == 0 || x == Chunk.SIZE-1 || y == Chunk.SIZE-1)))
                bs[i] = Cube.GRAVEL.byteValue;
              else
                bs[i] = Cube.STONE.byteValue;
            } else
              bs[i] = Cube.AIR.byteValue;
            
          }
          
          i++;
          
        }
      }
      
      // Spread the work over the desired time
      long scheduledTime = z * desiredTimeInMillis / Chunk.SIZE_Z;
      long currentTime = System.currentTimeMillis();
      // For example, with 600 ms requested, halfway through the layers the target is 300 ms after
      // t0; if only 120 ms have passed, it sleeps 180.
      long aheadOfTime = t0 + scheduledTime - currentTime;
      if(aheadOfTime > 0)
        Calc.forceSleep(aheadOfTime);
      
    }
    
  }
  
  /**
   * Blends the four corners bilinearly by the cell's fraction across the chunk, then maps the
   * blend to a height: a blend of 0.5 gives 2 + 10 = 12.
   */
  private int getThreshold(double[][] grid, final int N, int x, int y) {
    
    double fx1 = x * (N - 1) / (double)Chunk.SIZE;
    double fy1 = y * (N - 1) / (double)Chunk.SIZE;
    int ix0 = (int)Math.floor(fx1), iy0 = (int)Math.floor(fy1);
    int ix1 = ix0 + 1, iy1 = iy0 + 1;
    fx1 -= ix0;
    fy1 -= iy0;
    double fx0 = 1 - fx1, fy0 = 1 - fy1;
    
    final double inderp =
        grid[iy0][ix0] * fx0 * fy0 + grid[iy0][ix1] * fx1 * fy0 + grid[iy1][ix0] * fx0 * fy1
            + grid[iy1][ix1] * fx1 * fy1;
    final int threshold = (int)(2 + (20 * inderp));
    
    return threshold;
    
  }
  
  /**
   * A sine-based hash of a position; n shifts the coefficients, so different uses of one position
   * get unrelated values.
   */
  double rand(double x, double y, double n) {
    double dx = 12.9898 + n;
    double dy = 78.233 - Chunk.SIZE * n;
    double mult = (n + SEED) * 13758.5453;
    return Calc.cyclic(Math.sin((x) * dx + (y) * dy) * mult, 1d);
  }
  
  @Override
  public Cube getGrassAt(int x, int y) {
    // West of world x -28 the grass is the greener kind.
    return x < -28 ? Cube.GREENER_GRASS : Cube.GRASS;
  }
  
}
