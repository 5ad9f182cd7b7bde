/*
 * Defines an invisible placed zone whose area is the polygon traced from a linked start node.
 * contains reports whether a point lies inside that polygon.
 */
package mini.track.placeable;

import fenlanix.entity.FenlanixEntity;

import mini.track.util.Path;
import mini.track.util.PathFactory;
import mini.track.util.PointInPoly;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.referencing.SingleReference;
import owg.util.euclidian.V2D;

public class MuddyZone extends FenlanixEntity implements Placeable2D {
    public final V2D pos;
    public final SingleReference<PlaceablePathNode> pathStartNode = new SingleReference<>(PlaceablePathNode.class);
    private Path path;

    public MuddyZone(InstanceList list, V2D pos) {
        super(list);
        this.pos = pos;
        this.setVisible(false);
    }

    @Override
    public void beginStep() {
    }

    @Override
    public void step() {
    }

    @Override
    public void render() {
    }

    public boolean contains(float x, float y) {
        // With no start node there is no polygon, so every point counts as outside.
        if (pathStartNode.isEmpty()) return false;
        // The path is built on the first query from the start node and reused on later calls.
        if (path == null)
            path = PathFactory.create(pathStartNode.get());
        return PointInPoly.test(path, x, y);
    }

    @Override
    public void setLocation(double x, double y, boolean tentative) {
        pos.set(x, y);
    }

    @Override
    public double getX() {
        return pos.x();
    }

    @Override
    public double getY() {
        return pos.y();
    }
}
