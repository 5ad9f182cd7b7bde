/*
 * Holds one special cell of a drop shape: its unrotated grid position and the shape index and
 * rotation it shows.
 */
package mini.tetris;

import java.awt.Point;

public class ShapeCell
{
  Point undeformedPosition;
  int shapeIndex,shapeRotation;

  public ShapeCell(Point undeformedPosition,int shapeIndex,int shapeRotation)
  {
    this.undeformedPosition = undeformedPosition;
    this.shapeIndex = shapeIndex;
    this.shapeRotation = shapeRotation;
  }
}
