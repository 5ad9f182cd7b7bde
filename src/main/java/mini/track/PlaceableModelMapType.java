/*
 * Five categories for placeable models, from INVISIBLE to LANDMARK.
 */
package mini.track;

public enum PlaceableModelMapType
{
  INVISIBLE, ROAD, WALL, FOLIAGE, LANDMARK;
}
