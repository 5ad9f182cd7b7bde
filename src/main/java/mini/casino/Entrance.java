/*
 * Sets up the casino entrance. The constructor stores a closed outline of wall vertices and a
 * waypoint at the entrance position, then registers the entrance as Casino.me.entrance. start()
 * maps that outline through the casino transform into world-space Wall segments, then creates the
 * HUD, schedules gamblers and creates guards. keepInBounds pushes the player out of those walls,
 * and renderMini draws them on the minimap. render draws a scaled wall mask and the mirrored
 * casino model.
 */
package mini.casino;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import java.util.HashSet;
import java.util.LinkedList;

import mini.owg.MinEntity;

import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Entrance extends MinEntity implements Startable2D, Minimap {
	public Waypoint waypoint;

	public Entrance(V2D pos) {
		super(HMinigame.me.list, pos);
		V2D temp[] = {
				new V2D(1.01727, -3.35699),
				new V2D(1.01727, 0.09212),
				new V2D(6, 0.09212),
				new V2D(6, 12.09211),
				new V2D(-6, 12.09211),
				new V2D(-6, 0.09212),
				new V2D(-0.99327, 0.09212),
				new V2D(-0.99327, -3.35699),
		};
		wallVertices = new LinkedList<>();
		for (V2D v : temp)
			wallVertices.add(v);
		// The first vertex is repeated at the end so that start() also builds the segment from the
		// last point back to the first. With eight points this gives eight walls.
		wallVertices.add(temp[0]);
		walls = new LinkedList<>();
		shit = new ColorF("#505B07");
		// The entrance stays hidden until start() makes it visible.
		setVisible(false);
		setDepth(-1000);
		waypoint = new Waypoint(pos.clone(), "Entrance");
		Casino.me.entrance = this;
	}

	@Override
	public void step() {
		super.step();
	}

	/**
	 * render and start both use this transform, so the walls share the model's translation and its
	 * scale of 7. Only the X scale changes sign. For example, vertex x 6 lands at pos.x()+42 when
	 * flipX is false and at pos.x()-42 when it is true.
	 */
	private MatrixStack casinoMatrix(MatrixStack matrix, boolean flipX) {
		matrix.translated(pos.x(), pos.y(), -4);
		matrix.scalef(flipX ? -7.f : 7, 7, 7);
		return matrix;
	}

	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		// draw wall masking
		mv.push();
		mv.translated(pos.x(), pos.y(), -4);
		mv.scalef(1000, 1000, 1000);
		Casino.me.DRUMMER_WALL.render();
		mv.pop();

		// draw casino
		mv.push();
		mv = casinoMatrix(mv, true);
		// A negative X scale reverses triangle winding, so the cull face is swapped for this draw
		// and restored afterwards.
		BogusCore.egl.swapCullFace();
		Casino.me.CASINO.render();
		BogusCore.egl.swapCullFace();
		mv.pop();
	}

	private final Sprite ball = new Sprite("selectableCircle");
	private final LinkedList<V2D> wallVertices;
	private LinkedList<Wall> walls;
	private final ColorF shit;

	/**
	 * Walks the waypoint graph breadth-first from the entrance waypoint. It draws a line for each
	 * link and a small ball at each polled waypoint, then frame 1 of the ball at the player's
	 * position.
	 */
	public void visualizeWaypoints() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.scalef(2, 2, 1);
		mv.translated(100, 150, 0);
		HashSet<Waypoint> done = new HashSet<Waypoint>();
		LinkedList<Waypoint> todo = new LinkedList<Waypoint>();
		todo.add(waypoint);
		while (!todo.isEmpty()) {
			Waypoint w = todo.pollFirst();
			for (Waypoint i : w.links) {
				Shape.drawLine(w.position.x(), w.position.y(), i.position.x(), i.position.y(), 3);
				if (!done.contains(i)) {
					todo.add(i);
				}
			}
			done.add(w);
			ball.render(0, w.position.x(), w.position.y(), 0.25f, 0.25f, 0);
		}
		ball.render(1, Casino.me.bogus.pos.x(), Casino.me.bogus.pos.y());
		mv.pop();
	}

	public void newGambler() {
		new Gambler(waypoint.position.clone(), waypoint);
	}
	
	/**
	 * Runs two passes over bogus.pos, changing it in place. First, every wall's line collision is
	 * applied in turn, each starting from the position the previous wall left. Only if no wall
	 * moved the player are endpoint collisions tried, and the first one that moves the position
	 * wins.
	 */
	public void keepInBounds(Bogus bogus) {
		V2D pos = bogus.pos;
		boolean iDid = false;
		for (Wall w : walls) {
			V2D temp = w.collideLine(pos, 2);
			if (!temp.equals(pos)) {
				pos.set(temp);
				iDid = true;
			}
		}
		if (iDid) {
			return;
		}
		for (Wall w : walls) {
			V2D temp = w.collideEndpoints(pos, 2);
			if (!temp.equals(pos)) {
				pos.set(temp);
				return;
			}
		}
	}
	
	@Override
	public void start() {
		setVisible(true);
		// Clearing first means a repeated start() does not stack duplicate walls.
		walls.clear();
		// make walls
		MatrixStack matrix = casinoMatrix(new MatrixStack(1, "Casino Matrix"), false);
		// The code drains a copy, so wallVertices keeps its points for later calls.
		LinkedList<V2D> vert = new LinkedList<V2D>(wallVertices);
		V2D current = null, next = null;
		while (vert.size() > 0) {
			// The previous iteration's point becomes current, so each Wall joins two consecutive
			// transformed vertices. The first iteration only sets next.
			if (next != null) {
				current = next.clone();
			}
			float[] v = vert.pollFirst().toFloat();
			matrix.transform(v);
			next = new V2D(v, 0);
			if (current != null) {
				walls.add(new Wall(current, next));
			}
		}
		new HUD();
		// Schedules fifty gamblers, one per alarm, with delays running from 2 to 51.
		for (int i = 0; i < 50; i++) {
			alarm(i + 2, () -> {
				newGambler();
			});
		}
		for (int i = 0; i < 5; i++) {
			new Guard();
		}
	}

	@Override
	public void renderMini() {
		// The colour is set for the walls and reset to white afterwards, so later drawing is not
		// tinted.
		BogusCore.egl.setColor(shit);
		for (Wall w : walls) {
			w.render();
		}
		BogusCore.egl.setColor(ColorF.WHITE);
	}
}
