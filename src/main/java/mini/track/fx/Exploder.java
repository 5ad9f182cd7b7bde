/*
 * Builds an explosion sized to whatever is given. A placeable model gets one at its position with
 * its visual radius plus 3. A wall segment gets one centered on the segment and its linked next
 * segments, reaching to the farthest of them. Anything else gets radius 5 at a position converted
 * from the object. Each explosion lasts 30 frames.
 */
package mini.track.fx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mini.track.Track;
import mini.track.placeable.PlaceableModel;
import mini.track.placeable.WallSegment;
import mini.track.util.V3DConverter;

import owg.util.editor2d.linking.Link;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;

public final class Exploder
{
  public static Explosion explode( Object object )
  {
    if( object instanceof PlaceableModel )
    {
      PlaceableModel placeableModel = (PlaceableModel) object;
      return new Explosion( Track.track().list(), placeableModel.pos.asV3F().z( placeableModel.z.get() ), placeableModel.getVisualRadius() + 3.0f, 30 );
    }
    else if( object instanceof WallSegment )
    {
      WallSegment wallSegment = (WallSegment) object;
      // Always holds the segment itself, so the average below never divides by zero.
      List<V3D> neighborPositions = getAllNeighborPositions( wallSegment );
      V3D centerPosition = getAverage( neighborPositions );

      V3D farthestPosition = getFarthest( centerPosition, neighborPositions );
      // Example: a segment at (0,0,0) with one next segment at (4,0,0) gives center (2,0,0) and
      // radius 2; with no next segments the radius is 0.
      final float radius = (float) farthestPosition.distance( centerPosition );
      return new Explosion( Track.track().list(), centerPosition.asV3F(), radius, 30 );
    }
    else
    {
      V3F pos = V3DConverter.convertToV3D( object ).asV3F();
      return new Explosion( Track.track().list(), pos, 5.0f, 30 );
    }
  }

  private static V3D getAverage( Collection<V3D> vectors )
  {
    V3D result = new V3D();
    double weight = 1d / vectors.size();

    for( V3D vector : vectors )
    {
      result.add( vector, weight );
    }

    return result;
  }

  private static V3D getFarthest( V3D from, Iterable<V3D> vectors )
  {
    // Starting at 0 with a strict comparison keeps the first of equally far vectors. A copy of
    // from is returned when none is farther.
    double maxSqDistance = 0d;
    V3D result = from.clone();

    for( V3D vector : vectors )
    {
      double sqDistance = vector.sqDistance( from );
      if( sqDistance > maxSqDistance )
      {
        result.set( vector );
        maxSqDistance = sqDistance;
      }
    }

    return result;
  }

  private static List<V3D> getAllNeighborPositions( WallSegment wallSegment )
  {
    List<V3D> positions = new ArrayList<>();

    positions.add( wallSegment.pos );

    for( Link<? extends WallSegment, ? super WallSegment > l : wallSegment.nextWallSegments )
    {
      positions.add( l.getOwner().pos );
    }

    return positions;
  }

  private Exploder()
  {
  }
}
