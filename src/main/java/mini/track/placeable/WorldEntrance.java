package mini.track.placeable;

import static bogus.core.BogusCore.egl;

import com.jogamp.opengl.GL3;

import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.FenlanixEntityPosD;

import mini.track.Track;
import mini.track.Truck;
import mini.track.util.TrackDisplacementCalculator;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.TextureLib;

import world.World;

/**
 * A round pad on the track that leads into a world. Each step it measures how far the truck is;
 * the world chooser takes the closest pad's world, and standing within the radius enters it. The
 * pads are drawn together by WorldEntranceRenderer, in the four phases below.
 */
public class WorldEntrance extends FenlanixEntityPosD.FenlanixEntityVXD<V2D> implements Placeable2D, Scaleable2D, Rotateable2D {
	private static final int SEGMENTS = 32;
	private static final float WALL_HEIGHT = 4;

	/**
	 * A new pad leads to World.TEST until it is set.
	 */
	public final Property<World> world = new Property<>(World.class, World.TEST);
	/** Distance in the ground plane from the truck, updated every step. */
	public double distanceToPlayer = Double.MAX_VALUE;
	private float radius = 24;
	private float angle = 0;

	public WorldEntrance(InstanceList list, V2D pos) {
		super(list, pos);
	}

	public World getWorld() {
		return world.get();
	}

	public float getRadius() {
		return radius;
	}

	@Override
	public void step() {
		final Truck player = Track.track().player;
		// Without a truck the distance is Double.MAX_VALUE, so this pad can never be the closest.
		distanceToPlayer = player == null ? Double.MAX_VALUE : state.pos.distance(player.pos);
	}

	@Override
	public void renderLerped(EntityStatePosD<V2D> lerped) {
		// Drawn by WorldEntranceRenderer.
	}

	private float groundZ(double x, double y) {
		return TrackDisplacementCalculator.getZ((float) x, (float) y);
	}

	/**
	 * The phases run in order: 1, then 2 with addFloorVertices for every pad, then 3 with
	 * renderWall, then 4.
	 */
	public static void beginRender1() {
		egl.setBlendMode(BlendMode.NORMAL_PRE);
		egl.setColor(ColorF.WHITE);
	}

	public static void beginFloor2() {
		egl.enableTexture2D(TextureLib.tex("entrance floor"), 0);
	}

	/** A disc of triangles just above the ground, textured as one square over the disc. */
	public void addFloorVertices(ImmediateModeWrapper<GL3> im) {
		final double x = getX(), y = getY();
		// Raised 0.1 so the disc is not hidden in the ground surface.
		final float z = groundZ(x, y) + .1f;
		for (int i = 0; i < SEGMENTS; i++) {
			// angle turns the disc together with its texture.
			double a0 = angle + 2 * Math.PI * i / SEGMENTS, a1 = angle + 2 * Math.PI * (i + 1) / SEGMENTS;
			float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0), c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
			im.glTexCoord2f(.5f, .5f);
			im.glVertex3f((float) x, (float) y, z);
			// The rim maps onto a circle of radius 0.5 around the centre of the texture.
			im.glTexCoord2f(.5f + c0 / 2, .5f + s0 / 2);
			im.glVertex3f((float) x + c0 * radius, (float) y + s0 * radius, z);
			im.glTexCoord2f(.5f + c1 / 2, .5f + s1 / 2);
			im.glVertex3f((float) x + c1 * radius, (float) y + s1 * radius, z);
		}
	}

	public static void beginWall3() {
		egl.enableTexture2D(TextureLib.tex("entrance wall"), 0);
	}

	/** A low ring wall around the pad; the texture wraps once around it. */
	public void renderWall() {
		final double x = getX(), y = getY();
		final float z = groundZ(x, y);
		@SuppressWarnings("deprecation")
		final ImmediateModeWrapper<GL3> im = egl.immediateMode();
		im.glBegin(false, GL3.GL_TRIANGLE_STRIP, 3, false, 0, 2);
		// Runs to SEGMENTS inclusive: 33 pairs, the last back at the first position with u = 1, so
		// the texture wraps once without a seam.
		for (int i = 0; i <= SEGMENTS; i++) {
			double a = angle + 2 * Math.PI * i / SEGMENTS;
			float c = (float) Math.cos(a), s = (float) Math.sin(a);
			float u = (float) i / SEGMENTS;
			// v is 1 at the ground and 0 at the top edge, WALL_HEIGHT above it.
			im.glTexCoord2f(u, 1);
			im.glVertex3f((float) x + c * radius, (float) y + s * radius, z);
			im.glTexCoord2f(u, 0);
			im.glVertex3f((float) x + c * radius, (float) y + s * radius, z + WALL_HEIGHT);
		}
		im.glEnd();
	}

	public static void finishRender4() {
		egl.disableTexture();
		egl.setColor(ColorF.WHITE);
	}

	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		// A pad is always round, so the radius is the mean of both scales; 20 and 30 give 25.
		// tentative is ignored.
		radius = (newXScale + newYScale) / 2;
	}

	@Override
	public float getXScale() {
		// Both scales report the radius.
		return radius;
	}

	@Override
	public float getYScale() {
		return radius;
	}

	@Override
	public float getAngle() {
		return angle;
	}

	@Override
	public void setAngle(float newAngle, boolean tentative) {
		angle = newAngle;
	}
}
