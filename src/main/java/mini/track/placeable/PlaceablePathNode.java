/*
 * Invisible editor marker whose next and previous links chain nodes into a path. It stores the V2D
 * it is given and moves that same object when the editor moves it. It destroys itself when start()
 * is called.
 */
package mini.track.placeable;

import fenlanix.entity.FenlanixEntity;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Colored;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.V2D;

/**
 * Editor-only node; linked nodes form a path.
 */
public class PlaceablePathNode extends FenlanixEntity implements Startable2D, Placeable2D {

	/**
	 * Outgoing link to the following node in the chain; a path start node is the entry point read
	 * through PlaceableRegion.pathStartNode.
	 */
	@Colored("0000FF")
	@Output
	public final SingleLink<PlaceablePathNode, PlaceablePathNode> nextNode
			= new SingleLink<>(this, PlaceablePathNode.class);

	@Colored("0000FF")
	@Input
	public final SingleLink<PlaceablePathNode, PlaceablePathNode> previousNode
			= new SingleLink<>(this, PlaceablePathNode.class);

	private final V2D pos;

	public PlaceablePathNode(InstanceList instanceList, V2D pos) {
		super(instanceList);
		// Hidden from the start; render draws nothing in any case.
		setVisible(false);
		this.pos = pos;
	}

	@Override
	public void beginStep() {

	}

	@Override
	public void step() {

	}

	@Override
	public void setLocation(double x, double y, boolean inProgress) {
		// Changes the V2D passed to the constructor, because pos holds that object rather than a
		// copy.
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

	@Override
	public void render() {

	}

	@Override
	public void start() {
		destroy();
	}

}
