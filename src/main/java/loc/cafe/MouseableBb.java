/*
 * Hit-tests the pointer against an axis-aligned bounding box; a null box means the object is never
 * moused.
 */
package loc.cafe;

import mini.bossmulti.AABB2D;

import owg.util.euclidian.V2D;

public interface MouseableBb extends Mouseable {

    @Override
    default boolean isMoused( V2D mouseWorldSpace ) {
        final AABB2D boundingBox = getBoundingBox();
        if ( boundingBox == null ) {
            return false;
        }

        return boundingBox.contains( mouseWorldSpace.x(), mouseWorldSpace.y() );
    }

    AABB2D getBoundingBox();
}
