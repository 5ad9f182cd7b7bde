/*
 * Collects every wall segment reachable from a start segment, including the start itself. It works
 * round by round, following the owners of each segment's nextWallSegments links.
 */
package mini.track.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import mini.track.placeable.WallSegment;

import owg.util.data.IOrderHashSet;
import owg.util.editor2d.linking.Link;

public final class WallSegmentWalker {

	public static Iterable<WallSegment> walk(WallSegment start) {
		final Set<WallSegment> visitedSegments = new IOrderHashSet<>();
		Set<WallSegment> recentSegments = new HashSet<>();
		final Collection<WallSegment> listRecentSegments = new ArrayList<>();

		recentSegments.add(start);

		do {
			// The list also keeps the segments of every earlier round. Those are already visited
			// and return at once from walkImpl, so only the newest ones expand.
			listRecentSegments.addAll(recentSegments);
			recentSegments.clear();

			for (final WallSegment recent : listRecentSegments)
				walkImpl(recent, visitedSegments, recentSegments);
		}
		while (!recentSegments.isEmpty());

		return visitedSegments;
	}

	private static void walkImpl(WallSegment currentSegment, Set<WallSegment> visitedSegments, Set<WallSegment> nextSegments) {
		// Set.add returning false marks a repeat, which is how cycles end.
		if (!visitedSegments.add(currentSegment))
			return;

		for (final Link<? extends WallSegment, ? super WallSegment> link : currentSegment.nextWallSegments) {
			final WallSegment segment = link.getOwner();
			if (!visitedSegments.contains(segment))
				nextSegments.add(segment);
		}
	}

	private WallSegmentWalker() { }
}
