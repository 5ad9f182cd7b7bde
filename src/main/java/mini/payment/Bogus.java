/*
 * Player character: WASD steers its velocity, arrow keys throw Money, and it is clamped inside the
 * arena. Coming within 32 units of the drummer calls hurt(), which costs one of ten health points,
 * starts a blinking invulnerable spell and calls Payment.me.lose() at zero.
 */
package mini.payment;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;

public class Bogus extends YDepthEntity implements Shadowed, MultiCircleCollider, Healthy {

	private V2D spd = V2D.ZERO.clone();
	private float xscale = 1;
	private final Sprite neutral = new Sprite("bogusNeutral", Compass.SOUTH);
	private final Sprite hurt = new Sprite("bogusHurt", Compass.SOUTH);
	private Sprite sprite = neutral;

	private boolean wasMoving = false;
	private final Clip step = Audio.getClip("bogus step");

	{
		step.setPosition(null, 0.5);
		step.setLooping(true);
	}

	private static final double SPEED = 10;
	private static final double ACCELERATE_BY = 3;
	private static final double THROW_SPEED = 11;

	private static final float SCALE = 0.35f;

	private static final int RELOAD = 3;
	private int wait = 0;

	private static final int MAX_HEALTH = 10;
	private static final int INVULNERABLE_TIME = 10;
	private int health = MAX_HEALTH;
	private int invulnerable = 0;
	private float subimage = 0;

	public Bogus(V2D pos) {
		super(pos);
	}

	{
		V3D[] bodyColliderXYRadius = { new V3D(69, 96, 69), new V3D(69, 244, 69) };
		// Two body circles as x, y, radius triples, handed with the point (69, 325) and SCALE to
		// constructSingleCircleArray.
		bodyColliders = SingleCircleCollider.constructSingleCircleArray(new V2D(69, 325), SCALE, bodyColliderXYRadius);
	}

	private final SingleCircleCollider bodyColliders[];

	public void hurt() {
		// For the 10 steps after a hit, further hits are ignored.
		if (invulnerable > 0)
			return;

		--health;
		invulnerable = INVULNERABLE_TIME;
		sprite = hurt;
		if (health > 0)
			Sound.playPitched("bogus hurt");
		else
			Payment.me.lose();
	}

	@Override
	public int getHealth() {
		return health;
	};

	@Override
	public int getMaxHealth() {
		return MAX_HEALTH;
	}

	@Override
	public void destroy() {
		step.stop();
		super.destroy();
	}

	@Override
	public void step() {
		// key codes for D, W, A, S
		spd.accelerateTowards(Payment.unitVectorFromKeyInput(68, 87, 65, 83).multiply(SPEED), ACCELERATE_BY);
		pos.add(spd);

		// Clamps x to 48..816 and y to 64..438, zeroing that axis of speed so the player stops
		// pushing into the wall; e.g. x 820 becomes 816 with spd.x set to 0.
		double boundedX = Math.max(48, Math.min(pos.x(), 864 - 48));
		if (boundedX != pos.x()) {
			pos.x(boundedX);
			spd.x(0);
		}

		double boundedY = Math.max(64, Math.min(pos.y(), 486 - 48));
		if (boundedY != pos.y()) {
			pos.y(boundedY);
			spd.y(0);
		}

		boolean speedNotZero = !spd.isZero();
		if (speedNotZero) {
			// The looping step sound starts only on the step where movement begins, so it is not
			// restarted every step.
			if (!wasMoving)
				step.play();
			wasMoving = true;
		} else {
			step.stop();
			wasMoving = false;
		}

		double sign = Math.signum(spd.x());
		if (sign != 0)
			xscale = (float) sign;

		// Advances half a frame per step through five frames while moving or while the hurt sprite
		// is shown.
		if (speedNotZero || sprite != neutral)
			subimage = (subimage + 0.5f) % 5;

		// After a throw, wait counts 3, 2, 1, 0, so throws come at most every fourth step.
		if (wait == 0) {
			// key codes for the right, up, left and down arrow keys
			V2D throwVector = Payment.unitVectorFromKeyInput(39, 38, 37, 40);
			if (!throwVector.isZero()) {
				new Money(pos.clone().add(0, -40), throwVector.multiply(THROW_SPEED));
				wait = RELOAD;

				Sound.playPitched("throw money");
			}
		} else
			--wait;

		if (invulnerable > 0) {
			--invulnerable;
			if (invulnerable == 0)
				sprite = neutral;
		}

		if (pos.distance(((Drummer) Payment.me.drummer).pos) < 32)
			hurt();

		// Skips the base step if this entity was destroyed earlier in this step.
		if (!isDestroyed())
			super.step();
	}

	@Override
	public void render() {
		// Hidden on odd invulnerable counts, so a hurt player blinks.
		if (invulnerable % 2 != 0)
			return;

		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		Payment.me.interpolateSpeed(mv, spd);
		sprite.render(subimage, pos.x(), pos.y(), SCALE * xscale, SCALE, 0);
		mv.pop();
	}

	@Override
	public void shadow() {
		Payment.me.shadow.render(0, pos.x(), pos.y(), 1.5f, 0.75f, 0);
	}

	@Override
	protected double getZ() {
		return 0;
	}

	@Override
	public SingleCircleCollider[] getColliders() {
		return bodyColliders;
	}

	@Override
	public V2D getPosition() {
		return pos;
	}

}
