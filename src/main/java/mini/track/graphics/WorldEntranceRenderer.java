/*
 * Draws world entrances in two passes: a floor that is built once into a cached renderable, and
 * walls that are drawn every frame. Each step compares the entrance instances in the track against
 * a saved copy and marks the floor for rebuilding when the set differs by Set.equals. Render calls
 * the WorldEntrance begin and finish hooks in their numbered order around the passes, and skips
 * walls whose bounding square is off screen.
 */
package mini.track.graphics;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import mini.track.Track;
import mini.track.placeable.WorldEntrance;
import mini.track.util.OnScreenTester;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.opengl.GLRenderable;
import owg.util.opengl.ImmediateModeWrapper;

public class WorldEntranceRenderer extends EntityBase implements Ephemeral, Disposable {

	public WorldEntranceRenderer(final InstanceList list, final int depth) {
		super(list, depth);
	}

	@Override
	public void endStep() {
	}

	@Override
	public void beginStep() {
	}

	@Override
	public void step() {
		final Set<WorldEntrance> worldEntrances = Track.track().list()
				.getInstances(WorldEntrance.class);

		if (lastSeenWorldEntrance.equals(worldEntrances))
			return;

		// Only a change in the set's membership, by element equality, triggers a rebuild of the
		// floor.
		isDirty = true;

		lastSeenWorldEntrance.clear();
		lastSeenWorldEntrance.addAll(worldEntrances);
	}

	private final Set<WorldEntrance> lastSeenWorldEntrance = new HashSet<>();
	/**
	 * Starts true, so the first render builds the floor before renderable is used.
	 */
	private boolean isDirty = true;
	private GLRenderable renderable;

	private void disposeRenderable() {
		if (renderable != null) {
			renderable.dispose(BogusCore.egl);
			renderable = null;
		}
	}

	@Override
	public void render() {
		WorldEntrance.beginRender1();

		final Collection<WorldEntrance> worldEntrances = Track.track().list()
				.getInstances(WorldEntrance.class);

		WorldEntrance.beginFloor2();

		if (isDirty) {
			// The previous floor is freed before it is rebuilt.
			disposeRenderable();

			final ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
			renderable = im.glBegin(true, 4, 3, false, 0, 2);
			for (final WorldEntrance worldEntrance : worldEntrances)
				worldEntrance.addFloorVertices(im);

			im.glEnd();
			isDirty = false;
		}
		renderable.render();

		WorldEntrance.beginWall3();

		for (final WorldEntrance worldEntrance : worldEntrances) {
			final float radius = worldEntrance.getRadius();
			final double x = worldEntrance.getX(), y = worldEntrance.getY();

			// The wall is tested against a square of side twice the radius, centred on the
			// entrance.
			if (!OnScreenTester.isOnScreen(x - radius, y - radius, x + radius, y + radius))
				continue;

			worldEntrance.renderWall();
		}

		WorldEntrance.finishRender4();
	}

	@Override
	public void dispose(final boolean isGLThread) {
		// GL resources can only be freed on the GL thread.
		if (isGLThread)
			disposeRenderable();
	}

}
