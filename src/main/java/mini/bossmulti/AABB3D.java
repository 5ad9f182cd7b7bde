/*
 * Adds a Z range to AABB2D and repeats its overlap and point tests in three dimensions, with the
 * same inclusive and strict (NE) edge rules.
 */
package mini.bossmulti;

public interface AABB3D extends AABB2D {
    double getMinZ();

    double getMaxZ();

    /**
     * Overloads rather than overrides the 2D hasUnion. The version that runs is picked by the
     * argument's static type, so an AABB3D passed as an AABB2D is tested on X and Y only.
     */
    default boolean hasUnion(final AABB3D a) {
        if (a.getMinX() <= getMaxX() && a.getMaxX() >= getMinX() &&
                a.getMinY() <= getMaxY() && a.getMaxY() >= getMinY() &&
                a.getMinZ() <= getMaxZ() && a.getMaxZ() >= getMinZ()) {
            return true;
        }
        return false;
    }

    default boolean hasUnionNE(final AABB3D a) {
        if (a.getMinX() < getMaxX() && a.getMaxX() > getMinX() &&
                a.getMinY() < getMaxY() && a.getMaxY() > getMinY() &&
                a.getMinZ() < getMaxZ() && a.getMaxZ() > getMinZ()) {
            return true;
        }
        return false;
    }

    default boolean contains(final double x, final double y, final double z) {
        if (getMinX() <= x && getMaxX() >= x &&
                getMinY() <= y && getMaxY() >= y &&
                getMinZ() <= z && getMaxZ() >= z) {
            return true;
        }
        return false;
    }

    default boolean containsNE(final double x, final double y, final double z) {
        if (getMinX() < x && getMaxX() > x &&
                getMinY() < y && getMaxY() > y &&
                getMinZ() < z && getMaxZ() > z) {
            return true;
        }
        return false;
    }
}
