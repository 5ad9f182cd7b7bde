/*
 * Represents a road junction in the 2D track editor that links to TrackSegment neighbours and has
 * up to four arms. validate lazily rebuilds two caches: the arm's unit vector from the angle, and
 * a greedy assignment of linked segments to arms. Every move, rotation, scale change, link change
 * or destroy clears both caches through invalidate. apply then writes a triangle fan for the
 * junction surface into an HPRF model. alignNeighbors snaps the assigned segments onto the arm
 * ends as one editor transformation.
 */
package mini.track.placeable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mini.owg.OwgEntity2D;
import mini.track.Track;
import mini.track.graphics.RoadAndWallTex;
import mini.track.util.TrackDisplacementCalculator;

import owg.util.Calc;
import owg.util.data.IOrderHashSet;
import owg.util.editor2d.AsButton;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkOwner;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.operations.Transformation;
import owg.util.euclidian.V2D;
import owg.util.opengl.models.HPRF;

public class Intersection extends OwgEntity2D implements Placeable2D, Scaleable2D, Rotateable2D, LinkOwner {
    /**
     * Fixed order POS_X, NEG_Y, NEG_X, POS_Y. apply emits the arms in this order, and validate
     * starts each rebuild with these as the candidate directions.
     */
    final static List<Direction> ALL_DIRS = Arrays.asList(Direction.values());
    public final LinkSet<Intersection, TrackSegment> neighbors = new LinkSet<>(this, TrackSegment.class);
    TrackSegment.RoadType roadType = TrackSegment.RoadType.NORMAL;
    /**
     * Holds at most one segment per arm. Null means stale, and validate rebuilds it.
     */
    HashMap<Direction, TrackSegment> neighborhood;
    /**
     * Cached unit vector (cos angle, -sin angle) for the POS_X arm. Null means stale.
     */
    V2D vx = null;

    /**
     * Each arm derives its forward vector from vx by a quarter-turn rotation. With angle 0, vx is
     * (1, 0), so POS_X points along (1, 0), NEG_Y along (0, -1), NEG_X along (-1, 0) and POS_Y
     * along (0, 1).
     */
    enum Direction {
        POS_X(1, 0) {
            V2D forward(Intersection i) {
                return i.vx;
            }

            double forwardScale(Intersection i) {
                return i.xScale;
            }

            double sideScale(Intersection i) {
                return i.yScale;
            }
        },
        NEG_Y(8, Math.PI / 2.0) {
            V2D forward(Intersection i) {
                return new V2D(i.vx.y(), -i.vx.x());
            }

            double forwardScale(Intersection i) {
                return i.yScale;
            }

            double sideScale(Intersection i) {
                return i.xScale;
            }
        },
        NEG_X(2, Math.PI) {
            V2D forward(Intersection i) {
                return i.vx.clone().reverse();
            }

            double forwardScale(Intersection i) {
                return i.xScale;
            }

            double sideScale(Intersection i) {
                return i.yScale;
            }
        },
        POS_Y(4, 3.0 * Math.PI / 2.0) {
            V2D forward(Intersection i) {
                return new V2D(-i.vx.y(), i.vx.x());
            }

            double forwardScale(Intersection i) {
                return i.yScale;
            }

            double sideScale(Intersection i) {
                return i.xScale;
            }
        };
        /**
         * The four masks are the distinct single bits 1, 2, 4 and 8.
         */
        int mask;
        /**
         * Quarter turns 0, π/2, π and 3π/2 that alignNeighbors adds to the junction angle for each
         * arm.
         */
        double angleOffset;

        Direction(int mask, double angleOffset) {
            this.mask = mask;
            this.angleOffset = angleOffset;
        }

        /**
         * Dereferences vx, so it must only be called after validate has run.
         */
        abstract V2D forward(Intersection i);

        /**
         * forwardScale is the arm's reach from the centre, and sideScale is the half-width of its
         * end edge. The X arms therefore reach xScale and the Y arms reach yScale.
         */
        abstract double forwardScale(Intersection i);

        abstract double sideScale(Intersection i);
    }

    public Intersection(V2D pos) {
        super(pos, 10);
        xScale = 16;
        yScale = 16;
    }

    @Override
    public void destroy() {
        super.destroy();
        invalidate();
    }

    /**
     * Clearing both caches forces the next validate to recompute the arm vector and reassign
     * segments against the new state.
     */
    private void invalidate() {
        vx = null;
        neighborhood = null;
    }

    public void setLocation(double x, double y, boolean tentative) {
        pos.set(x, y);
        invalidate();
    }

    public float getAngle() {
        return (float) this.angle;
    }

    public void setAngle(float newAngle, boolean tentative) {
        this.angle = newAngle;
        invalidate();
    }

    public void setScale(float newXScale, float newYScale, boolean tentative) {
        this.xScale = newXScale;
        this.yScale = newYScale;
        invalidate();
    }

    @Override
    public float getXScale() {
        return xScale;
    }

    @Override
    public float getYScale() {
        return yScale;
    }

    @Override
    public void render() {

    }

    @Override
    public void linkChanged(Link<?, ?> theLink, byte evt) {
        invalidate();
    }

    @AsButton
    public void alignNeighbors() {
        // Fills the caches that the loops below read.
        validate();
        Editor2D ed = Track.instance(Track.class).editor;
        // Only segments that validate assigned to an arm are moved. Any other linked segment keeps
        // its place.
        Integer[] nee = new Integer[neighborhood.size()];
        int i = 0;
        for (TrackSegment s : neighborhood.values()) {
            nee[i] = ed.indexOf(s);
            i++;
        }

        // Built from the same indices before any segment changes. op below is built after the
        // loop, and execute receives the two as operation and inverse.
        Transformation inverse = new Transformation(ed, nee, false);
        for (Map.Entry<Direction, TrackSegment> e : neighborhood.entrySet()) {
            Direction d = e.getKey();
            TrackSegment s = e.getValue();
            V2D fw = d.forward(this);
            double fwScale = d.forwardScale(this);
            double sdScale = d.sideScale(this);
            double aOffset = d.angleOffset;

            // The sign of the dot product between the segment's yx, yy pair and the arm's forward
            // vector chooses the direction of turn. A positive value subtracts a quarter turn from
            // the arm offset; zero or negative adds one.
            if (s.yx * fw.x() + s.yy * fw.y() > 0) {
                aOffset -= Math.PI / 2.0;
            } else {
                aOffset += Math.PI / 2.0;
            }
            // Places the segment at the arm's end point. With scale 16 and angle 0, the POS_X
            // neighbour goes to pos + (16, 0).
            s.setLocation(pos.x() + fwScale * fw.x(),
                    pos.y() + fwScale * fw.y());
            // Calc.cyclic wraps the sum with period 2π.
            s.setAngle((float) Calc.cyclic(angle + aOffset, 2.0 * Math.PI));
            // The segment's x scale matches the arm's side scale, and its y scale is kept.
            s.setScale((float) sdScale, s.getYScale());
        }

        Transformation op = new Transformation(ed, nee, false);
        Track.instance(Track.class).editor.execute(op, inverse, false, "alignNeighbors", true, false);
    }

    public void validate() {
        if (vx == null) {
            // The y component is negated, matching the forward vectors in Direction.
            vx = new V2D(Math.cos(angle), -Math.sin(angle));
            Track.track().roadRenderer.makeDirty();
        }
        if (neighborhood == null) {
            neighborhood = new HashMap<>();

            // Collects the owner of every link in neighbors as a candidate.
            IOrderHashSet<TrackSegment> remainingSegments = new IOrderHashSet<>();
            for (Link<? extends TrackSegment, ? super Intersection> e : neighbors) {
                remainingSegments.add(e.getOwner());
            }
            IOrderHashSet<Direction> remainingDirections = new IOrderHashSet<>(ALL_DIRS);

            // Each round commits the single segment-and-arm pair with the largest dot product
            // among all that remain. Both are then removed, so each arm gets at most one segment
            // and each segment at most one arm.
            while (!remainingSegments.isEmpty() && !remainingDirections.isEmpty()) {
                // Starting at 0 means only segments lying within 90 degrees of an arm can ever be
                // chosen.
                double maxDot = 0;
                Direction maxDir = null;
                TrackSegment maxSegment = null;
                for (TrackSegment s : remainingSegments) {
                    V2D offset = s.pos.clone().sub(pos).normalize();
                    for (Direction d : remainingDirections) {
                        double dot = d.forward(this).dot(offset);
                        if (dot > maxDot) {
                            maxDot = dot;
                            maxDir = d;
                            maxSegment = s;
                        }
                    }
                }
                // No remaining pair points forward, so the leftover segments stay unassigned.
                if (maxDot <= 0) {
                    break;
                }
                remainingSegments.remove(maxSegment);
                remainingDirections.remove(maxDir);
                neighborhood.put(maxDir, maxSegment);
            }
            Track.track().roadRenderer.makeDirty();
        }
    }

    public void apply(HPRF model) {
        validate();

        // Index of the centre vertex that every triangle below shares.
        int firstIndex = model.getVListSize();
        model.addVertex(TrackDisplacementCalculator.displacedVertex(
                (float) pos.x(), (float) pos.y(), 0f, 0.5f, texY(0.5f)));

        // All four arms are always emitted, whether or not a segment is attached. This gives 9
        // vertices and 4 triangles in all.
        for (Direction d : ALL_DIRS) {
            V2D fw = d.forward(this);
            double fwScale = d.forwardScale(this);
            double sdScale = d.sideScale(this);

            double ex = pos.x() + fwScale * fw.x();
            double ey = pos.y() + fwScale * fw.y();

            float u, v;

            boolean neigh = neighborhood.containsKey(d);
            // u lands at -1.5 for an arm with a neighbour and at 2.5 otherwise.
            float q = 2;
            if (neigh) {
                u = 0.5f - q;
                v = texY(1f);
            } else {
                u = 0.5f + q;
                v = texY(0f);
            }
            // The triangle refers ahead to the two vertices added next, whose indices are the
            // current list size and the one after it.
            model.triangle(firstIndex, model.getVListSize(), model.getVListSize() + 1);
            model.addVertex(TrackDisplacementCalculator.displacedVertex(
                    (float) (ex + sdScale * fw.y()),
                    (float) (ey - sdScale * fw.x()), 0f, u, v));
            if (neigh) {
                u = 0.5f - q;
                v = texY(0f);
            } else {
                u = 0.5f - q;
                v = texY(0f);
            }
            model.addVertex(TrackDisplacementCalculator.displacedVertex(
                    (float) (ex - sdScale * fw.y()),
                    (float) (ey + sdScale * fw.x()), 0f, u, v));
        }
    }

    /**
     * Maps a 0–1 unit into the road type's image region through RoadAndWallTex.y.
     */
    private float texY(float unit) {
        return RoadAndWallTex.y(roadType.img, unit);
    }
}
