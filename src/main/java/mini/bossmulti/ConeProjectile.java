/*
 * A spinning cone projectile that moves by its speed each step and splits long moves into
 * sub-steps of at most 8 units. It destroys itself when it leaves the arena after having been
 * inside it, or when it hits a non-Target solid. It passes each overlapping target to
 * Target.coned. Boosts redirect it, speed it up and enlarge it. Rendering blends the previous and
 * current values by Multiboss.interp. The cone registers as detectable when built, and destroy()
 * unregisters it.
 */
package mini.bossmulti;

import bogus.core.BogusCore;

import java.util.HashSet;
import java.util.Set;

import mini.bossmulti.placeable.Bogus;
import mini.bossmulti.placeable.Worm;
import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;

public class ConeProjectile extends EntityBase implements AABB2D, Ephemeral, YZRenderable, Detectable {

	public final V2F pos, speed;
	private final V2F prev;
	private float angle, anglePrev, angleOffPrev, angleOff;
	private double scale;
	private final Bogus source;
	private final boolean canBeDetected;

	/**
	 * The collision half-size is updated along with the heading so that the box matches the
	 * current boost level.
	 */
	private void updateAngleOff(V2F speed) {
		angleOff = (float) Calc.dir(0, 0, speed.x(), speed.y());
		updateMask();
	}

	private void updateMask() {
		scale = scale() * 0.9;
	}

	public ConeProjectile(InstanceList list, Bogus source, V2F pos, V2F speed) {
		this(list, source, pos, speed, true);
	}

	public ConeProjectile(InstanceList list, Bogus source, V2F pos, V2F speed, boolean canBeDetected) {
		super(list, 102);
		this.source = source;
		this.prev = pos.clone();
		this.pos = pos;
		this.speed = speed;
		updateAngleOff(speed);
		angleOffPrev = angleOff;
		register();
		this.canBeDetected = canBeDetected;
	}

	@Override
	public void beginStep() {
	}

	final float angleSpeed = 0.25f + ((float) Math.random()) * 0.5f;

	final private static Set<Target> WORKING_TARGETS = new HashSet<>();

	private float boingPrev = 0, boing = 0;

	private final static float SPEED_INCREMENT = 8;
	private final static float SPEED_INCREMENT_SQUARED = SPEED_INCREMENT * SPEED_INCREMENT;

	private boolean everInBounds = false;

	@Override
	public void step() {
		// Previous values are saved first so that rendering can interpolate from them.
		angleOffPrev = angleOff;
		boingPrev = boing;

		if(boing > 0) {
			// The extra 0.01 lets boing reach exactly zero, at which point this check stops
			// running.
			boing = Math.max(0f, Calc.approachDiv(boing, 0, 3) - 0.01f);
		}

		anglePrev = angle;
		prev.set(pos);

		// Spin follows the sign of the x speed, or of the y speed when x is zero.
		angle += (speed.p[0] == 0 ? Math.signum(speed.p[1]) : Math.signum(speed.p[0])) * angleSpeed;

		// Fast cones move in sub-steps so they cannot tunnel through solids or targets
		int iter = 1;
		V2F move = speed;
		if(move.sqLen() > SPEED_INCREMENT_SQUARED) {
			final float len = move.len();
			// A speed of length 20 gives ceil(20/8) = 3 sub-steps of about 6.67 each.
			iter = (int) Math.ceil(len / SPEED_INCREMENT);
			move = move.clone().multiply(1f / iter);
		}

		for(int i = 0; i < iter; ++i) {
			pos.add(move);

			// The arena is x -32..896, y -32..416. A cone spawned outside can fly in and is
			// destroyed only when it leaves afterwards.
			if(!(pos.p[0] < -32 || pos.p[0] > 896 || pos.p[1] < -32 || pos.p[1] > 416))
				everInBounds = true;
			else if(everInBounds) {
				destroy();
				return;
			}

			final Multiboss m = Multiboss.instance(Multiboss.class);

			// A one-element array lets the lambda set a flag. It is set when any non-Target leaf
			// touches the cone's base.
			final boolean[] p = new boolean[1];
			if(m.solids.consumeLeaves(this, q -> {
				for(AABB2D a : q.set())
					if(!(a instanceof Target))
						if(hasSolidUnion(a))
							p[0] = true;
			}, p)) {
				destroy();
				return;
			}

			// Targets go into a shared static set so that one found in several leaves is hit once.
			// Clearing the set afterwards leaves it empty for the next cone.
			m.targets.consumeLeaves(this, q -> {
				for(Target t1 : q.set())
					WORKING_TARGETS.add(t1);
			});

			if(!WORKING_TARGETS.isEmpty()) {
				for(Target t : WORKING_TARGETS) {
					if(!hasUnion(t.getTargetVersusConeBB()))
						continue;

					t.coned(this);

					// coned() may destroy this cone, so the remaining targets are skipped.
					if(isDestroyed())
						break;
				}

				WORKING_TARGETS.clear();
			}

			if(isDestroyed())
				return;
		}
	}

	/**
	 * X ranges must overlap, but only the cone's base y (maxY) is tested. It must lie strictly
	 * inside the solid's y span. For a solid spanning y 100..200, a base at 150 hits and a base at
	 * 210 misses.
	 */
	private boolean hasSolidUnion(AABB2D s) {
		if(s.getMinX() < this.getMaxX() && s.getMaxX() > this.getMinX() && this.getMaxY() > s.getMinY() && this.getMaxY() < s.getMaxY()) {
			return true;
		} else
			return false;
	}

	@Override
	public void destroy() {
		unregister();
		Multiboss.getClip("cone struck").play();
		// The burst appears at the drawn height, which is Z_OFF above pos.
		Multiboss.instance().getIndividual(Burst.class).add(pos.p[0], pos.p[1] + Z_OFF);
		super.destroy();
	}

	private byte boosts = 0;

	private Object lastBoostSource;

	private static final float Z_OFF = -32;

	/**
	 * A boost applies only when the source differs from the previous one. The speed becomes unit
	 * times the old length, raised by 10% while boosts is below 10. Boosts rise by 2 up to 30, so
	 * only the first five boosts add speed, for example 5, 5.5, 6.05. After fifteen boosts,
	 * destroyOnOverboost ends the cone.
	 */
	public boolean boost(V2F unit, Object source, boolean destroyOnOverboost) {
		if(source != lastBoostSource) {
			boing = 1;
			lastBoostSource = source;
			float len = speed.len();
			if(boosts < 10) {
				Multiboss.getClip("cone boost").play();
				len *= 1.1f;
			}
			speed.set(0, 0).add(unit, len);

			if(boosts < 30)
				boosts += 2;

			if(boosts >= 30 && destroyOnOverboost) {
				destroy();
			}

			updateAngleOff(speed.clone());
			return true;
		}

		return false;

	}

	@Override
	public void endStep() {
	}

	@Override
	public V2F getRenderPos() {
		return CellEntity.lerp(prev, pos, Multiboss.interp);
	}

	/**
	 * With the default multiplier, boosts 10 or more give 1. That scales the cone from 24 to 48,
	 * and the collision half-size from 21.6 to 43.2.
	 */
	public float boostsAsUnit(float multiplier) {
		return Math.min(1, boosts * multiplier);
	}

	public float boostsAsUnit() {
		return boostsAsUnit(0.1f);
	}

	private float scale() {
		return 24 * (1 + boostsAsUnit());
	}

	public float renderScale = 1;

	@Override
	public void render2() {
		BogusCore.egl.modelviewMatrix().translatef(0, Z_OFF, .5f);
		// The heading is interpolated, plus a sine wobble of 0.2 driven by the spin angle, plus a
		// quarter turn.
		BogusCore.egl.modelviewMatrix()
				.rotatef(CellEntity.lerp(angleOffPrev, angleOff, Multiboss.interp) + Calc.fastSin(CellEntity.lerp(anglePrev, angle, Multiboss.interp)) * 0.2f + 1.5707964f, 0, 0, -1);
		final float s = scale() * renderScale;
		final float b = CellEntity.lerp(boingPrev, boing, Multiboss.interp) * s * 0.9f;
		// Boing stretches x and shrinks y by the same amount, which gives a squash effect.
		BogusCore.egl.modelviewMatrix().scalef(s + b, s - b, 1);
		BogusCore.egl.modelviewMatrix().translatef(0, -0.5f, 0);
		final float boostsUnit = boostsAsUnit();
		BogusCore.egl.setColor(boostsUnit > 0 ? ColorF.WHITE.deriveMix(ColorF.RED, boostsUnit) : ColorF.WHITE);
		Multiboss.instance(Multiboss.class).cone.render();
	}

	@Override
	public double getMinX() {
		return pos.p[0] - scale;
	}

	@Override
	public double getMaxX() {
		return pos.p[0] + scale;
	}

	@Override
	public double getMinY() {
		// The box extends upward from pos by 1.25 times the half-width, so pos is the cone's base.
		return pos.p[1] - scale * 1.25;
	}

	@Override
	public double getMaxY() {
		return pos.p[1];
	}

	@Override
	public void render() {
		YZRenderable.super.render();
	}

	@Override
	public void detectedBy(Worm worm) {
		// The cone is passed on to its source only when the worm's eye box does not overlap the
		// cone and the cone's reversed heading nearly matches the worm's looking direction. For
		// unit vectors, a squared difference below 0.1 means they are within about 18 degrees.
		if(canBeDetected && !worm.getEyeOriginBB().hasUnion(this) && speed.clone().normalize().reverse().sub(worm.getLooking().unit).sqLen() < 0.1)
			source.detectedBy(worm);
	}

}
