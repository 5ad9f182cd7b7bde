/*
 * An invisible editor-placed entity that runs a timed reaction once triggered. Calling on() passes
 * counter value 0 to the chosen Reaction and moves the counter to 1. After that, each step passes
 * the current value and then advances it while it stays below 300. DISCOVER_ALL_WORMS uses the
 * counter to reveal one worm every ten steps.
 */
package mini.sleuth.game.entities.placeable;

import mini.sleuth.Sleuth;
import mini.sleuth.game.entities.CellEntity;

import owg.util.data.property.Property;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.V2D;

public class LookatEvent extends EntityBase implements Placeable2D {
	enum Reaction {
		DISCOVER_ALL_WORMS {
			final static short TIMER = 10;
			@Override void step(short time) {
				// With TIMER 10, time 0 reveals worm 0 and time 20 reveals worm 2; times not
				// divisible by 10, or indexes past the end of the worm list, do nothing.
				int div = time / TIMER;
				Sleuth s = Sleuth.instance(Sleuth.class);
				if (div < s.worms.size() && time % TIMER == 0) {
					s.addDetailedWorm(s.worms.get(div));
				}
			}
		};
		
		/**
		 * Default for constants that do not override it: the counter runs, but nothing happens.
		 */
		void step(short time) {
			// nothing
		}
	};
	
	@Input
	public final SingleLink<LookatEvent, CellEntity> reaction = new SingleLink<>(this, CellEntity.class, LinkConstraints.noSelfReferences);
	public final Property<Reaction> reactionType;
	
	@SuppressWarnings("deprecation")
	public LookatEvent(V2D pos, Reaction r) {
		super(Sleuth.instance(Sleuth.class).getList(), 0);
		this.x = pos.x();
		this.y = pos.y();
		reactionType = new Property<>(null, Reaction.class, r);
	}

	@Override public void beginStep() {}
	@Override public void step() {
		// Zero means not yet triggered, and the counter stops at 300, so at most worms 0 through
		// 29 can be revealed.
		if (on > 0 && on < 300) {
			reactionType.get().step(on++);
		}
	}
	@Override public void endStep() {}
	@Override public void render() {}

	/** Activate this reaction from another object.
	 *  Only gets activated once; further requests are ignored.
	 */
	public void on() {
		// Only the first call runs step(0) and moves the counter off zero, which lets step() take
		// over.
		if (on == 0) {
			reactionType.get().step(on++);
		}
	}
	private short on = 0;

	private double x, y;
	@Override public void setLocation(double x, double y, boolean tentative) { this.x = x; this.y = y; }
	@Override public double getX() { return this.x; }
	@Override public double getY() { return this.y; }
	
	@Override public String getDefaultName() { return "LookatEvent"; }
	private String name;
	@Override public String getName() { return this.name; }
	@Override public void setName(String newName) { this.name = newName; }
}
