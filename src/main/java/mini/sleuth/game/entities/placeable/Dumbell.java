/*
 * Strengthening item with three uses and weight 3, so each use strengthens a worm by 3. It plays a
 * strain sound on each use and a heavy sound when it lands on anything other than a worm; pickup
 * and throw start do nothing.
 */
package mini.sleuth.game.entities.placeable;

import audio.Audio;

import mini.sleuth.game.entities.StrengtheningItemMultipleUses;

import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Dumbell extends StrengtheningItemMultipleUses {
	public Dumbell(V2D pos, boolean affectsGrid) {
		// Three uses: it is turned into debris on the third use.
		super(pos, affectsGrid, 3);
	}

	private static final ColorF COLOR = new ColorF("#DB6B83");

	@Override
	public ColorF nametagColor() {
		return COLOR;
	}
	
	@Override
	protected String name2() {
		return "Durable Dumbell";
	}

	@Override
	public void pickedUpEvent() {
	}
	
	@Override
	public void throwBeginEvent(Borgus.CollisionState state) {
	}

	@Override
	public int weight() {
		return 3;
	}
	
	@Override
	protected void consumedEvent2() {
		Audio.play("strain", null, 1.0, null, 1.0);
	}

	@Override
	protected String texName() {
		return "dumbell";
	}

	@Override
	protected String debrisTexName() {
		return "dumbell";
	}

	@Override
	protected void landedEvent() {
		Audio.play("heavy", null, 1.0, null, 1.0);
	}
}
