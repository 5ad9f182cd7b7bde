/*
 * Rectangular pool of water or lava that draws a scrolling, animated texture and makes the player
 * drown when they are inside it. Each step advances a shared animation offset, and render uses
 * that offset for texture scrolling and frame choice. scale holds half-extents: drawing and the
 * drowning test both cover pos plus or minus scale on each axis. The z property moves the surface
 * height into pos.
 */
package mini.track.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.FenlanixEntity;

import mini.track.Track;
import mini.track.Truck;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3D;
import owg.util.opengl.TextureLib;

public class Pool extends FenlanixEntity implements Placeable2D, Scaleable2D {

	public enum Type { WATER, LAVA }

	public final Property<Type> type = new Property<>(Type.class, Type.WATER);
	public final Property<Double> z;
	public final V3D pos;

	public Pool(InstanceList instanceList, V2D pos) {
		super(instanceList, Track.POOL_DEPTH);

		this.pos = pos.asV3D();
		// The modifier copies each non-null z into pos.z, so the drowning test and the drawn
		// surface use the same height.
		this.z = new Property<>((param, oldValue, newValue) -> {
			if (newValue != null) Pool.this.pos.z(newValue);
			return newValue;
		}, 0.0);
	}

	@Override
	public void beginStep() {

	}

	@Override
	public void step() {

		// The offset advances 0.005 per step for water and 0.01 for lava, so one full cycle takes
		// 200 and 100 steps.
		switch (type.get()) {
			case WATER:
				unit += 0.005f;
				break;
			case LAVA:
				unit += 0.01f;
				break;
		}
		unit %= 1.0f;

		final Truck player = Track.track().player;
		// Half-extent test: with pos.x 100 and scale.x 32, any player x between 68 and 132 is
		// inside. The player must also be at or below the surface z.
		if (Calc.isContained(player.pos.x(), pos.x() - scale.x(), pos.x() + scale.x()) && Calc.isContained(player.pos.y(), pos.y() - scale.y(), pos.y() + scale.y())
				&& player.z <= z.get()) {
			player.drown();
		}
	}

	@Override
	public void setLocation(double x, double y, boolean inProgress) {
		pos.x(x);
		pos.y(y);
	}

	@Override
	public double getX() {
		return pos.x();
	}

	@Override
	public double getY() {
		return pos.y();
	}

	/**
	 * Animation offset in the range 0 to 1, written by step and read by render.
	 */
	private float unit = 0;

	@Override
	public void render() {
		MatrixStack txm = BogusCore.egl.textureMatrix();
		txm.push();
		// Scrolls the texture diagonally by the offset. The per-type scale below makes the texture
		// repeat in proportion to the pool size.
		txm.translatef(unit, unit, 0);

		switch (type.get()) {
			case WATER:
				txm.scalef(scale.x() / 40.0f, scale.y() / 40.0f, 1.0f);
				// The second argument cycles with the offset. For water, unit 0.6 gives (int)38.4
				// = 38, and 38 % 32 = 6. For lava, unit 0.6 gives (int)10.8 = 10, and 10 % 9 = 1.
				BogusCore.egl.enableTexture2D(TextureLib.tex("madness water"), (int) (64.0f * unit) % 32);
				break;
			case LAVA:
				txm.scalef(scale.x() / 20.0f, scale.y() / 20.0f, 1.0f);
				BogusCore.egl.enableTexture2D(TextureLib.tex("lava"), (int) (18.0f * unit) % 9);
				break;
		}
		BogusCore.egl.unitSquare.render(pos, scale.x(), scale.y(), 1.0);

		txm.pop();
	}

	/**
	 * Half-extents; the default 32 makes a 64 by 64 pool.
	 */
	public final V2F scale = new V2F(32.0f, 32.0f);

	@Override
	public void setScale(float xi, float yi, boolean inProgress) {
		scale.set(xi, yi);
	}

	@Override
	public float getXScale() {
		return scale.x();
	}

	@Override
	public float getYScale() {
		return scale.y();
	}

}
