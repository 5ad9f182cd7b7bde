/*
 * Follows nextNode links from a start node and turns the chain into a Path of node XY positions.
 */
package mini.track.util;

import java.util.ArrayList;
import java.util.List;

import mini.track.placeable.PlaceablePathNode;

public final class PathFactory {

	public static Path create(PlaceablePathNode startNode) {
		
		PlaceablePathNode node = startNode,
				nextNode = null;
		
		final List<PlaceablePathNode> nodes = new ArrayList<>();
		
		// Stops when a link has no owner, or when the chain returns to startNode. For a loop A→B→A
		// the list becomes A, B, A, because the node added after the loop repeats the start; an
		// open chain A→B gives A, B.
		while ((nextNode = (PlaceablePathNode)node.nextNode.get().getOwner()) != null) {
			nodes.add(node);
			node = nextNode;
			if (node == startNode) { break; }
		}
		
		// Add final node to path
		nodes.add(node);
		
		float[] vertx = new float[nodes.size()];
		float[] verty = new float[nodes.size()];
		
		for (int i = 0; i < vertx.length; ++i) {
			vertx[i] = (float)nodes.get(i).getX();
			verty[i] = (float)nodes.get(i).getY();
		}
		
		return new Path(vertx.length, vertx, verty);
	}
	
	private PathFactory() { }
	
}
