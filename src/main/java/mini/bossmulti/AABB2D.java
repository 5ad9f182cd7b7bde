/*
 * Axis-aligned rectangle tests built only on four min/max getters, so any type that supplies those
 * gets centre, overlap and point tests. RectangleBB holds fixed corners. OffsetAABB2D shifts
 * another box by a vector and reads the target on every call, so it follows the target as it
 * moves.
 */
package mini.bossmulti;

import owg.util.euclidian.V2D;

public interface AABB2D {
    double getMinX();

    double getMaxX();

    double getMinY();

    double getMaxY();

    default V2D getBBCenter() {
        return new V2D((getMinX() + getMaxX()) / 2.0, (getMinY() + getMaxY()) / 2.0);
    }

    /**
     * Edges are inclusive: boxes spanning x 0..10 and 10..20 touch at x=10 and count as
     * overlapping here, while hasUnionNE says they do not.
     */
    default boolean hasUnion(final AABB2D a) {
        if (a.getMinX() <= getMaxX() && a.getMaxX() >= getMinX() &&
                a.getMinY() <= getMaxY() && a.getMaxY() >= getMinY()) {
            return true;
        }
        return false;
    }

    default boolean hasUnionNE(final AABB2D a) {
        if (a.getMinX() < getMaxX() && a.getMaxX() > getMinX() &&
                a.getMinY() < getMaxY() && a.getMaxY() > getMinY()) {
            return true;
        }
        return false;
    }

    /**
     * Points on the border count as inside, unlike containsNE.
     */
    default boolean contains(final double x, final double y) {
        if (getMinX() <= x && getMaxX() >= x && getMinY() <= y && getMaxY() >= y) {
            return true;
        }
        return false;
    }

    default boolean containsNE(final double x, final double y) {
        if (getMinX() < x && getMaxX() > x &&
                getMinY() < y && getMaxY() > y) {
            return true;
        }
        return false;
    }

    default String asString() {
        return this + " {x0:" + getMinX() + ",y0:" + getMinY() + ",x1:" + getMaxX() + ",y1:" + getMaxY() + "}";
    }

    /**
     * Corners are stored as given. The tests assume x0 <= x1 and y0 <= y1; with a reversed pair,
     * contains is false for every point on that axis.
     */
    public static class RectangleBB implements AABB2D {
        public double x0, y0, x1, y1;

        public RectangleBB(final double x0, final double y0, final double x1, final double y1) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
        }

        @Override
        public double getMinX() {
            return x0;
        }

        @Override
        public double getMaxX() {
            return x1;
        }

        @Override
        public double getMinY() {
            return y0;
        }

        @Override
        public double getMaxY() {
            return y1;
        }
    }

    public static class OffsetAABB2D implements AABB2D {
        /**
         * The second constructor calls set on this vector rather than storing the argument. Later
         * changes to offset move the box at once.
         */
        public V2D offset = new V2D();
        public final AABB2D target;

        public OffsetAABB2D(final AABB2D target) {
            this.target = target;
        }

        public OffsetAABB2D(final V2D offset, final AABB2D target) {
            this(target);
            this.offset.set(offset);
        }

        @Override
        public double getMinX() {
            return this.target.getMinX() + this.offset.p[0];
        }

        @Override
        public double getMaxX() {
            return this.target.getMaxX() + this.offset.p[0];
        }

        @Override
        public double getMinY() {
            return this.target.getMinY() + this.offset.p[1];
        }

        @Override
        public double getMaxY() {
            return this.target.getMaxY() + this.offset.p[1];
        }
    }
}
