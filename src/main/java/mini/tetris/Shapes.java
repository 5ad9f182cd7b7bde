/*
 * Defines the byte encoding of a grid cell and the drop and target shape grids, and turns them
 * into drawn cells. transform maps a viewed coordinate through one of four quarter-turn rotations
 * back into the unrotated grid and returns the stored byte, or a shape-cell byte when it lands on
 * the ShapeCell's position. drawCell decodes such a byte into a tinted basic block or a rotated
 * shape or gold texture from the render skin. drawBlock walks a drop shape's rows and columns and
 * passes each cell to drawCell.
 */
package mini.tetris;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;

public class Shapes
{
  // Bit definitions of a cell byte
  static final byte SHAPE_BLOCK_BIT = (byte)0x80; // Set if the cell is part of a shape block
  /**
   * Values 0 to 31 fit; index 31 is reserved for the gold block, and drawCell looks up every other
   * index in shapeBlocks.
   */
  static final byte SHAPE_NUMBER_MASK = (byte)0x1F; // Low five bits designate a shape index where 31 is a gold cell
  /**
   * Bits 5 and 6 hold a quarter-turn count from 0 to 3, so with SHAPE_BLOCK_BIT at bit 7 the
   * index, rotation and flag share one byte without overlap.
   */
  static final byte SHAPE_ROTATION_MASK = (byte)0x60; // Two bits designate the rotation of the shape texture
  static final byte SHAPE_ROTATION_SHIFT = (byte)5;
  

  // Shapes Fields
  public static final int CELLSIZE = 32;

  /**
   * Each drop shape is one row of two cells with values 1 to 4; with no shape bit set, drawCell
   * uses them as indices into the skin's colors, and 0 would draw nothing.
   */
  static final byte[][][] dropShapes =
  {
    {
      {1,1}
    },
    {
      {1,2}
    },
    {
      {1,3}
    },
    {
      {2,1}
    },
    {
      {2,2}
    },
    {
      {2,3}
    },
    {
      {2,4}
    },
    {
      {3,1}
    },
    {
      {3,2}
    },
    {
      {3,3}
    },
    {
      {3,4}
    },
    {
      {4,1}
    },
    {
      {4,2}
    },
    {
      {4,3}
    },
    {
      {4,4}
    }
  };

  /**
   * Target shapes use 1 for filled and 0 for empty; every row of a shape has the same length,
   * since transform reads the width from row 0.
   */
  static final byte[][][] targetShapes =
  {
    {
      {1,1,1,1}
    },
    {
      {1,1,1},
      {0,1,0}
    },
    {
      {1,1},
      {1,1}
    },
  };

  // Referencers
  public static final byte GOLD_BLOCK_INDEX = 31;

  /**
   * SHAPE_BLOCK_BIT is a negative byte and widens to 0xFFFFFF80, so these int IDs are negative,
   * and their low byte is the cell encoding.
   */
  public static final int GOLD_BLOCK_ID = SHAPE_BLOCK_BIT | GOLD_BLOCK_INDEX;
  public static final int LINE_BLOCK_ID = SHAPE_BLOCK_BIT | 0;
  public static final int SQUARE_BLOCK_ID = SHAPE_BLOCK_BIT | 2;

  // Methods
  public static byte transform(byte[][] block,ShapeCell shape,int px,int py,int angle)
  {
    // xSize and ySize are the last valid column and row indices, used to mirror coordinates.
    int xSize = block[0].length-1;
    int x,ySize = block.length-1;
    int y;
    
    // Angle 1 maps (px,py) to (py, ySize-px); for a 2-wide, 1-tall block, px=0 and py=1 read x=1,
    // y=0.
    if(angle == 1)
    {
      x = py;
      y = ySize - px;
    }
    else if(angle == 2)
    {
      x = xSize - px;
      y = ySize - py;
    }
    else if(angle == 3)
    {
      x = xSize - py;
      y = px;
    }
    else
    {
      x = px;
      y = py;
    }
    
    // Coordinates outside the unrotated grid read as empty, so callers may scan an area larger
    // than the rotated shape.
    if(x < 0 || y < 0 || x >= block[0].length || y >= block.length)
      return 0;
    
    if(shape != null)
    {
      // The shape cell replaces the stored byte, and its rotation adds the view angle mod 4 so its
      // texture turns with the block.
      if(shape.undeformedPosition.x == x && shape.undeformedPosition.y == y)
      {
        return (byte)(SHAPE_BLOCK_BIT | shape.shapeIndex | ((shape.shapeRotation + angle) % 4) << SHAPE_ROTATION_SHIFT);
      }
    }
    
    return block[y][x];
  }

  /**
   * m is a cell byte widened to int; 0 draws nothing.
   */
  public static void drawCell(Tetris tetris,int m,V2D place,float alpha)
  {
    assert(tetris.renderSkin != null);
    if(m != 0)
    {
      // Without the shape bit, m is a color index into the render skin's colors, drawn on the
      // basic block texture at the given alpha.
      if((m & SHAPE_BLOCK_BIT) == 0)
      {
        ColorF c = tetris.renderSkin.colors[m];
        BogusCore.egl.setColor(c.getRed(),c.getGreen(),c.getBlue(),alpha);
        OwgEntity2D.drawTexture(tetris.renderSkin.bblock,0,place,Compass.CENTER,1,1,0);
      }
      else
      {
        // Shape and gold textures draw untinted; only alpha applies.
        BogusCore.egl.setColor(1,1,1,alpha);
        int shapeIndex = m & SHAPE_NUMBER_MASK;
        int shapeRotation = (m & SHAPE_ROTATION_MASK) >>> SHAPE_ROTATION_SHIFT;
        Tex t;
        if(shapeIndex == GOLD_BLOCK_INDEX)
          t = tetris.renderSkin.gblock;
        else
          t = tetris.renderSkin.shapeBlocks[shapeIndex];
        // Each rotation step turns the texture by -PI/2 radians, so rotation 2 draws it at -PI.
        OwgEntity2D.drawTexture(t,0,place,Compass.CENTER,1,1,-Math.PI*shapeRotation/2);
      }
    }
  }

  /**
   * windowX and windowY are the top-left corner; cell (i,j) is centred at windowX+(i+.5)*CELLSIZE,
   * so i=1 gives windowX+48.
   */
  public static void drawBlock(Tetris tetris,int windowX,int windowY,int blockIndex,ShapeCell shape,float alpha)
  {
    byte[][] next = dropShapes[blockIndex];
    // One V2D is updated in place for every cell instead of a new one per cell.
    V2D place = new V2D();
    for(int j = 0;j < next.length;++j)
    {
      place.y(windowY + (j+.5)*CELLSIZE);
      for(int i = 0;i < next[0].length;++i)
      {
        place.x(windowX + (i+.5)*CELLSIZE);
        int m;
        if(shape != null && i == shape.undeformedPosition.x && j == shape.undeformedPosition.y)
        {
          // Unlike transform, no view angle is added; the cell uses only the shape's own rotation.
          m = SHAPE_BLOCK_BIT | shape.shapeIndex | (shape.shapeRotation << SHAPE_ROTATION_SHIFT);
        }
        else
        {
          m = next[j][i];
        }
        
        drawCell(tetris,m,place,alpha);
      }
    }
  }
}
