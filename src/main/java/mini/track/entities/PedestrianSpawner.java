/*
 * Places count pedestrians on edges of the waypoint graph, each at a point between a chosen
 * waypoint and one of its neighbours, with a random seed and heading toward that neighbour. A
 * waypoint hinted ONE is refused once it has been used as either end.
 */
package mini.track.entities;

import java.util.HashSet;
import java.util.Random;

import mini.sleuth.game.entities.CellEntity;
import mini.track.Track;
import mini.track.placeable.PedestrianWaypoint;

import owg.util.Calc;
import owg.util.euclidian.V2D;

public final class PedestrianSpawner {

	public static void spawnPedestrians(int count) {
		final PedestrianWaypoint[] pedestrianWaypoints = Track.track().list().getInstances(PedestrianWaypoint.class).toArray(new PedestrianWaypoint[0]);

		final Random random = new Random();

		final HashSet<PedestrianWaypoint> spawnedOnce = new HashSet<>();

		// i only advances on an accepted pick, and a rejected pick is simply retried.
		for (int i = 0; i < count;) {
			final PedestrianWaypoint fromWaypoint = Calc.choose(pedestrianWaypoints);
			final PedestrianWaypoint toWaypoint = Calc.choose(fromWaypoint.getNeighbors());
			if ((fromWaypoint.spawnHint.get() == PedestrianWaypoint.SpawnHint.ONE && spawnedOnce.contains(fromWaypoint)) ||
					(toWaypoint.spawnHint.get() == PedestrianWaypoint.SpawnHint.ONE && spawnedOnce.contains(toWaypoint))
			) {
				continue;
			}
			i++;

			spawnedOnce.add(fromWaypoint);
			spawnedOnce.add(toWaypoint);

			final float lerpFactor = random.nextFloat();
			// nextFloat gives a factor in [0,1), and CellEntity.lerp uses it to set the start
			// between the two waypoints.
			final V2D lerp = CellEntity.lerp(fromWaypoint.pos, toWaypoint.pos, lerpFactor);
			final Pedestrian pedestrian = new Pedestrian(Track.track().list(), random.nextInt(), lerp);
			pedestrian.waypoint = toWaypoint;
		}
	}

	private PedestrianSpawner() {
	}
}
