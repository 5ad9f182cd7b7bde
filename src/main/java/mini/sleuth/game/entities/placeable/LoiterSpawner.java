/*
 * Spawns its entity once the Borgus individual has stood on this spawner's cell for waitFor
 * consecutive steps; stepping off the cell resets the count to zero.
 */
package mini.sleuth.game.entities.placeable;

import mini.sleuth.Sleuth;
import mini.sleuth.game.entities.Spawner;

import owg.util.data.property.Property;
import owg.util.euclidian.V2D;

public class LoiterSpawner extends Spawner {
	public final Property<Integer> waitFor;
	
	public LoiterSpawner(V2D pos, int waitFor) {
		super(pos);
		this.waitFor = new Property<Integer>(waitFor);
	}
	
	private int waited;
	
	@Override
	protected void step2() {
		if (!spawned()) {
			if (Sleuth.instance().getIndividual(Borgus.class).cell.equals(cell)) {
				// Pre-increment: with waitFor 3, the third consecutive step on the cell spawns.
				if (++waited >= waitFor.get()) spawn();
			} else {
				waited = 0;
			}
		}
	}
	
	@Override
	protected float getProgress2() {
		// Fraction of the wait done, e.g. 2 of 4 steps gives 0.5.
		return (float) waited / (float) waitFor.get();
	}
}
