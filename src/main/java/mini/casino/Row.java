/*
 * Editor entity for a straight row of slot machines, which start turns into machines plus a chain
 * of path Waypoints. Each machine gets a slot waypoint and an aisle waypoint beside it. The aisle
 * points are chained, capped with top and bottom end points, and top is joined to the casino
 * entrance. Neighboring rows join their end points once both are built, whichever starts first. In
 * the editor the row previews its machines; in play it shows coins at its aisle points.
 */
package mini.casino;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;

import java.util.LinkedHashSet;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class Row extends MinEntity implements Rotateable2D, Startable2D {
	/**
	 * Editor properties are clamped on each set: spacing at least 5, machineAmount at least 1,
	 * popularAmount at least 0. name and flipped are taken as given.
	 */
	private final Property<Integer> spacing = new Property<>((param, oldValue, newValue) -> {
		return Math.max(5, newValue);
	}, 5);
	
	private final Property<Integer> machineAmount = new Property<>((param, oldValue, newValue) -> {
		return Math.max(1, newValue);
	}, 1);
	
	private final Property<Integer> popularAmount = new Property<>((param, oldValue, newValue) -> {
		return Math.max(0, newValue);
	}, 0);
	
	private final Property<String> name = new Property<>((param, oldValue, newValue) -> {
		return newValue;
	}, "default");
	
	private final Property<Boolean> flipped = new Property<>((param, oldValue, newValue) -> {
		return newValue;
	}, false);
	
	public final LinkSet<Row, Row> neighbor = new LinkSet<>(this, Row.class, LinkConstraints.noSelfReferences);
	
	public float angle;
	/**
	 * End points of the aisle chain; null until start runs.
	 */
	Waypoint top;
	Waypoint bottom;
	Waypoint[] aisle;
	
	boolean built;
	
	public Row(V2D pos) {
		super(HMinigame.me.list, pos);
	}
	
	@Override public void destroy() {
		super.destroy();
	}

	@Override public float getAngle() {
		return angle;
	}
	
	@Override public String toString() {
		return name.get();
	}

	@Override public void setAngle(float newAngle, boolean tentative) {
		this.angle = newAngle;
	}

	@Override public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		if (Casino.me.editor.isEditingEnabled()) {
			mv.push();
			mv.translated(pos.x(), pos.y(), -4);
			mv.rotatef(angle, 0, 0, 1);
			final int total = machineAmount.get(), space = spacing.get();
			for (int i = 0; i < total; i++) {
				Casino.me.SLOT_MACHINE.render();
				mv.translated(space, 0.0, 0.0);
			}
			mv.pop();
		} else {
			// Needs aisle, which exists only after start.
			for (Waypoint w : aisle) {
				mv.push();
				mv.translated(w.position.x(), w.position.y(), -4);
				Casino.me.COIN.render();
				mv.pop();
			}
		}
	}
	
	LinkedHashSet<Row> toBeLinked = new LinkedHashSet<>();
	/**
	 * When the first row starts, its neighbor is not built and queues it here. When that neighbor
	 * starts, it calls this on the first row, which links at once, then drains its own queue. Both
	 * rows thus register top to top and bottom to bottom.
	 */
	public void linkTopAndBottom(Row r) {
		if (built) {
			link(r);
		} else {
			toBeLinked.add(r);
		}
	}
	
	private void link(Row r) {
		top.register(r.top);
		bottom.register(r.bottom);
	}
	
	@Override public void start() {
		V2D at = pos.clone(); // Position on line to place machines
		final int space = spacing.get();
		// step moves one spacing along the row. machineStep is 3 units at a right angle to it
		// (angle minus a quarter turn), and aisleStep is 9 units.
		V2D step = new V2D(-Calc.dirX(space, angle), -Calc.dirY(space, angle));
		double aisleLen = 3.0;
		float aisleAngle = angle - (float) Math.PI / 2;
		V2D machineStep = new V2D(Calc.dirX(aisleLen, aisleAngle), Calc.dirY(aisleLen, aisleAngle));
		V2D aisleStep = machineStep.clone().multiply(3.0);
		V2D top = null;
		V2D bottom = null;
		final int total = machineAmount.get(), popular = popularAmount.get();
		// Every divisor-th machine is popular; at least 1 to avoid a zero modulus
		final int divisor = popular != 0 ? Math.max(1, total / popular) : total;
		aisle = new Waypoint[total];
		float machineAngle = -angle + (float) Math.PI;
		for (int i = 0; i < total; i++) {
			// With 10 machines and 3 popular, divisor is 3, so machines 2, 5 and 8 (i + 1 = 3, 6,
			// 9) are popular. With popular above total the quotient is 0, divisor becomes 1 and
			// every machine is popular.
			boolean poppin = (((i + 1) % divisor) == 0) && popular != 0;
			// Each machine faces the reversed row angle, owns a slot waypoint 3 units into the
			// aisle, and is filed in the casino's popular or normal list.
			SlotMachine s = new SlotMachine(at.clone(), poppin, machineAngle,
				new Waypoint(at.clone().add(machineStep), toString() + "Slot" + i));
			(poppin ? Casino.me.popular : Casino.me.normal).add(s);
			aisle[i] = new Waypoint(at.clone().add(aisleStep), toString() + "Aisle" + i);
			aisle[i].register(s.waypoint);
			if (i == 0) {
				// Row end waypoints sit one step beyond the first and last aisle points. With only
				// one machine both come from the same aisle point.
				top = aisle[i].position.clone().sub(step);
			}
			if (i == total - 1) {
				bottom = aisle[i].position.clone().add(step);
			}
			at.add(step);
		}
		
		final boolean flipped = this.flipped.get();
		// flipped swaps the two end positions. The entrance always links to this.top, so when
		// flipped it attaches beyond the last machine instead of the first.
		this.top = new Waypoint(flipped ? bottom : top, toString() + "Top");
		this.bottom = new Waypoint(flipped ? top : bottom, toString() + "Bottom");
		
		this.top.register(Casino.me.entrance.waypoint);
		(flipped ? this.bottom : this.top).register(aisle[0]);
		(flipped ? this.top : this.bottom).register(aisle[total - 1]);
		
		for (int i = 0; i < total - 1; i++) {
			aisle[i].register(aisle[i + 1]);
		}
		
		built = true;
		for (int i = 0; i < neighbor.size(); i++) {
			neighbor.get(i).getOwner().linkTopAndBottom(this);
		}
		for (Row r : toBeLinked) {
			link(r);
		}
		// built is already true, so later linkTopAndBottom calls link directly and never touch
		// this set.
		toBeLinked = null;
		
		this.setVisible(false);
		Casino.me.rows.add(this);
	}
}
