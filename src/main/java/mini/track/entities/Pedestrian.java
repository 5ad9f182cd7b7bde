/*
 * Walks an invisible pedestrian along a graph of PedestrianWaypoint nodes. Each step it moves
 * toward its current waypoint and switches to a neighbour on arrival or when stalled. Each step it
 * also checks the player's truck: a fast truck in contact destroys the pedestrian with sound,
 * explosion and a graveyard count, while a slow one pushes it aside. endStep then sets its height
 * from the track surface. step and endStep do nothing while waypoint is null.
 */
package mini.track.entities;

import audio.Audio;

import mini.track.Track;
import mini.track.Truck;
import mini.track.fx.Explosion;
import mini.track.placeable.PedestrianWaypoint;
import mini.track.util.TrackDisplacementCalculator;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Pedestrian extends EntityBase implements Ephemeral {

	public final int seed;
	public final V3D pos;

	public PedestrianWaypoint waypoint;
	public float waddleUnit;
	public float facingAngle;

	public Pedestrian(InstanceList list, int seed, V2D pos) {
		super(list);
		this.seed = seed;
		this.pos = pos.asV3D();
		setVisible(false);
	}

	@Override
	public void beginStep() {

	}

	private final V3D targetPos3 = new V3D();
	private final V2D pos2 = new V2D();

	private void resist(Truck truck) {
		// The offset from truck centre to pedestrian is rescaled to truck radius + 2 and pos is
		// moved there, so the pedestrian sits on the edge of the contact zone; with radius 3 it
		// ends 5 units from the centre.
		final V3D resistOffset = pos.asV2D().sub(truck.pos).normalize().multiply(truck.radius + 2).asV3D();
		pos.x(truck.pos.x()).y(truck.pos.y()).add(resistOffset);
	}

	private final V2D prevPos2 = new V2D();
	private int stepsWithoutSignificantMotion = 0;
	@Override
	public void step() {
		if (isMoving()) {
			return;
		}
		pos2.set(pos.x(), pos.y());

		// 0.075 is a squared distance, so moving under about 0.27 units since the last step counts
		// as no progress.
		if (prevPos2.sqDistance(pos2) < 0.075) {
			stepsWithoutSignificantMotion++;
		} else {
			stepsWithoutSignificantMotion = 0;
		}
		prevPos2.set(pos2);

		if (Track.track().player.pos.distance(pos2) < Track.track().player.radius + 2) {
			// Speed is compared squared: a length above 2 destroys the pedestrian, and anything at
			// or below 2 only pushes it.
			if (Track.track().player.speed.sqLen() > Calc.square(2)) {
				Audio.play("environment destroy", null, 0.9, null, 1);
				new Explosion(Track.track().list(), pos.asV3F().add(0, 0, 1), 6, 15);
				destroy();
				Graveyard.incrementMassGrave(Killable.PEDESTRIAN);

				return;
			} else {
				resist(Track.track().player);
			}
		}
		// Arrival within 1 unit, or more than 60 stalled steps, picks a new waypoint from the
		// neighbours via Calc.choose.
		if (pos2.sqDistance(waypoint.pos) < 1 || stepsWithoutSignificantMotion > 60) {
			waypoint = Calc.choose(waypoint.getNeighbors());
			stepsWithoutSignificantMotion = 0;
		}
		targetPos3.x(waypoint.pos.x());
		targetPos3.y(waypoint.pos.y());
		pos.accelerateTowards(targetPos3, 0.3);


		// Rises by 0.04 each step and wraps back to 0 after 25 steps.
		waddleUnit = (waddleUnit + 0.04f) % 1;
		facingAngle = (float) Calc.dir(pos.x(), pos.y(), targetPos3.x(), targetPos3.y());
	}

	private boolean isMoving() {
		if (waypoint == null) {
			return true;
		}
		return false;
	}

	@Override
	public void endStep() {
		if (!isMoving()) {
			pos.z(TrackDisplacementCalculator.getZ((float) pos.x(), (float) pos.y()));
		}
	}

	@Override
	public void render() {

	}
}
