/*
 * Editor-placed marker that links to one other marker through next. It is hidden once the level
 * starts and is otherwise drawn as a coin at its position. getWaypoint turns it into a path
 * Waypoint.
 */
package mini.casino;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;

import mini.owg.MinEntity;

import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Intangible;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class PlacedWaypoint extends MinEntity implements Startable2D {
	@Intangible public final SingleLink<PlacedWaypoint, PlacedWaypoint> next =
		new SingleLink<>(this, PlacedWaypoint.class, LinkConstraints.noOwnerReferences);
	
	public PlacedWaypoint(V2D pos) {
		super(HMinigame.me.list, pos);
	}
	
	public PlacedWaypoint getNext() {
		return next.getOppositeOwner();
	}

	public Waypoint getWaypoint() {
		// Each call makes a new Waypoint at a clone of the position, so moving this marker later
		// does not move it.
		return new Waypoint(pos.clone());
	}
	
	@Override public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), pos.y(), 0);
		Casino.me.COIN.render();
		mv.pop();
	}

	@Override
	public void start() {
		this.setVisible(false);
	}
}
