/*
 * Defines an invisible node of a pedestrian graph. It links to other waypoints through outgoing
 * nextWaypoints and incoming previousWaypoints, and carries a spawn hint defaulting to MANY.
 * getNeighbors merges both link sets into one array, so callers see the graph as undirected.
 */
package mini.track.placeable;

import fenlanix.entity.FenlanixEntity;

import java.util.ArrayList;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.linking.Colored;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.V2D;

public class PedestrianWaypoint extends FenlanixEntity implements Placeable2D {
    /**
     * Null until the first getNeighbors call. After that, the same array is returned.
     */
    private PedestrianWaypoint[] neighbors;

    public enum SpawnHint { ONE, MANY }

    @Output @Colored("888888")
    public final LinkSet<PedestrianWaypoint, PedestrianWaypoint> nextWaypoints =
            new LinkSet<>(this, PedestrianWaypoint.class);

    @Input @Colored("888888")
    public final LinkSet<PedestrianWaypoint, PedestrianWaypoint> previousWaypoints =
            new LinkSet<>(this, PedestrianWaypoint.class);

    public final Property<SpawnHint> spawnHint =
            new Property<>(SpawnHint.MANY)
            ;

    public final V2D pos;
    public PedestrianWaypoint(InstanceList list, V2D pos) {
        super(list);
        this.pos = pos;
        this.setVisible(false);
    }

    public PedestrianWaypoint[] getNeighbors() {
        if (neighbors != null) {
            return neighbors;
        }
        ArrayList<PedestrianWaypoint> tempNeighbors = new ArrayList<>();
        // Owners of outgoing links come first, followed by owners of incoming links. Nothing
        // removes duplicates between the two.
        for (Link<? extends PedestrianWaypoint, ? super PedestrianWaypoint> nextWaypoint : nextWaypoints) {
            tempNeighbors.add(nextWaypoint.getOwner());
        }
        for (Link<? extends PedestrianWaypoint, ? super PedestrianWaypoint> previousWaypoint : previousWaypoints) {
            tempNeighbors.add(previousWaypoint.getOwner());
        }
        // Sized exactly to the collected list. A waypoint with no links gets an empty array rather
        // than null.
        neighbors = tempNeighbors.toArray(new PedestrianWaypoint[tempNeighbors.size()]);
        return neighbors;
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
