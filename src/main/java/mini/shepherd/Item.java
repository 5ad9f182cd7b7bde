/*
 * An item that either rests or slides in the world or flies in an arc to a target. A throw at a
 * target solves the arc's flight time from a quadratic and sets horizontal speed so it arrives in
 * that time; once it descends to the target's height it hands itself to receiveItem and is
 * destroyed. An item without a target slides with friction and falls to the ground. An item linked
 * to a plant sets that plant's alarm 0 when destroyed.
 */
package mini.shepherd;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;

public class Item extends Entity implements Selectable {

	private final ItemType type;

	private double z;
	public double zspeed;
	/**
	 * Terrain height under the item, refreshed only while it moves horizontally.
	 */
	private double ground;
	private Selectable target;
	/**
	 * Target height captured at throw time; arrival is tested against it.
	 */
	private double targetZ;

	/**
	 * When set, step skips all movement; the item still spins.
	 */
	public boolean iWillNotMove = false;

	private Plant notifyDeath;
	private final V2D size;

	private boolean weapon = false;
	private float xAngle = 0f;

	/**
	 * Per-step vertical acceleration and the upward speed every targeted throw starts with.
	 */
	private static final double gravity = -0.6, initialThrow = 15;

	public Item(ItemType type, double x, double y) {
		this(type, x, y, Shepherd.me.getZ((float) x, (float) y));
	}

	public Item(ItemType type, double x, double y, double z) {
		super(x, y);
		this.type = type;
		this.z = z;
		this.ground = Shepherd.me.getZ((float) x, (float) y);

		this.setTag(2);
		weapon = type == ItemType.WEAPON;
		if(!weapon){
			size = new V2D(35,40);
		}else{
			size = new V2D(35,80);
		}
	}

	public Item(ItemType type, double x, double y, double z, Targetable target) {
		this(type, x, y, z);

		// The target must also be Selectable, otherwise the cast throws ClassCastException.
		this.target = (Selectable) target;

		// Speeds are computed once from where the target is now; later drift is corrected only
		// within 50 units.
		adjustSpeedPerGoalTime();
		zspeed = initialThrow;
		setDepth(-3);
	}

	public void setPlant(Plant p) {
		notifyDeath = p;
	}

	public boolean isSelectable() {
		// Items in flight cannot be selected.
		if (target != null) return false;
		return Selectable.super.isSelectable();
	}

	/**
	 * Returns the larger root of a·t²+b·t+c, at least 1; for a = -0.3, b = 15, c = 0 the roots are
	 * 0 and 50, giving 50 steps.
	 */
	public double quadFormula(double a, double b, double c) {
		double x = -b / (2 * a);
		double y = Math.sqrt(Math.pow(b, 2) - (4 * a * c)) / (2 * a);
		return Math.max(1, Math.max(x + y, x - y));
	}

	public double calculateTimeUntilGoal() {
		// Solves z + 15t - 0.3t² = target height for the step count of the arc.
		return quadFormula(gravity / 2, initialThrow, this.z - target.getAdjustedPosition().z());
	}

	public void adjustSpeedPerGoalTime() {
		// The floor of 1 keeps the division from growing speeds past the full distance per step.
		double time = Math.max(1, calculateTimeUntilGoal());
		V3D pos = target.getAdjustedPosition();
		// A target 500 units away with time 50 gives a speed of 10 per step.
		hspeed = (pos.x() - x) / time;
		vspeed = (pos.y() - y) / time;
		targetZ = pos.z();
	}

	public void destroy() {
		// Tells the originating plant, which gets alarm 0 set to 1200 steps.
		if (notifyDeath != null) notifyDeath.alarm[0] = 1200;
		super.destroy();
	}

	public void step() {

		if (target != null) {
			V3D pos = target.getAdjustedPosition();
			double dist = Calc.dist(x, y, pos.x(), pos.y());
			// Near the target the item is pulled toward it to absorb drift from the fixed speeds.
			if (dist < 50) {
				x = Calc.approachDiv(x, pos.x(), 5);
				y = Calc.approachDiv(y, pos.y(), 5);
			}

			// Requiring descent keeps the rising part of the arc from counting as arrival.
			if (z <= targetZ && zspeed < 0) {
				((Targetable) target).receiveItem(this);
				this.destroy();
			}

			// Weapons tumble about one axis and face the player while flying.
			if(weapon){
				xAngle+=.3f;
				angle = (float) Calc.dir(x, y, Shepherd.me.player.x, Shepherd.me.player.y);
			}
		}

		// Spins 0.05 radians per step, wrapped below 2π.
		angle = (float)((this.angle + 0.05) % (2*Math.PI) );

		if (iWillNotMove) return;

		x += hspeed;
		y += vspeed;
		z += zspeed;

		if (Shepherd.me == null) return;

		// Terrain height only needs looking up when x or y changed.
		if (hspeed != 0 || vspeed != 0) ground = Shepherd.me.getZ((float) x, (float) y);

		// Untargeted items lose 6% speed per step and stop below 0.1; speed 10 stops after 75
		// steps.
		if (target == null) {
			hspeed *= 0.94;
			vspeed *= 0.94;

			if (Math.abs(hspeed) < 0.1) hspeed = 0;
			if (Math.abs(vspeed) < 0.1) vspeed = 0;
		}

		// Clamps to the ground and stops falling; otherwise gravity builds downward speed.
		if (z <= ground) {
			z = ground;
			zspeed = 0;
		} else {
			zspeed += gravity;
		}
	}

	public void endStep() {
		Shepherd.me.shadow(x, y, ground, 0.75f, 0.75f, 0);
	}

	public void selectionLook() {

		Shepherd.me.item.render(+1.0, -20, -20, 1.2f, 1.2f, -(float) Shepherd.me.angle, ColorF.WHITE);
		Shepherd.me.item.render(+0.0, 0, 0, 1f, 1f, (float) Shepherd.me.angle, ColorF.WHITE);
		Shepherd.me.item.render(+2.0, 20, 20, 1.25f, 1.25f, (float) Shepherd.me.angle * 2f, ColorF.WHITE);

		Shepherd.me.item.render(+2.0, 10, 10, 1.15f, 1.15f, 0.75f + (float) Shepherd.me.angle * 2f, ColorF.WHITE);

		Shepherd.me.item.render(+2.0, 5, 5, 1.0f, 1.0f, 1.5f + (float) Shepherd.me.angle * 2f, ColorF.WHITE);
	}

	public void render() {
		this.renderSelection();
		type.render(x, y, z, (float) angle, 20.0f, xAngle);
	}

	public V3D getPosition() {
		return new V3D(x, y, z);
	}

	public V2D getSize() {
		// Returns a copy so callers cannot change the stored size.
		return size.clone();
	}

	public Compass getOrigin() {
		return Compass.SOUTH;
	}

	public String getTitle() {
		return type.getName();
	}

	public ColorF getTitleColor() {
		return type.getColor();
	}

	public ItemType getType() {
		return type;
	}

	/**
	 * Removes the item from the world and hands its type to the caller.
	 */
	public ItemType snatchItem() {
		this.destroy();
		return type;
	}

	public Interaction interactionStyle() {
		return Interaction.HAND;
	}

	public void interact(Player.Hand hand) {
	}

}
