package owg.util.data.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import mini.excavate.Objective;

public class PropertyTest {
	/**
	 * An excavate objective is the modifier and owner of its isComplete property and listens to its
	 * children's: the parent completes when the last child does, and listeners hear only changes.
	 */
	@Test
	public void objectiveCompletesFromChildren() {
		Objective parent = new Objective(null, null, true, (String) null, "parent", "");
		Objective a = new Objective(null, parent, true, (String) null, "a", "");
		Objective b = new Objective(null, parent, true, (String) null, "b", "");
		List<Boolean> heard = new ArrayList<>();
		parent.isComplete.addListener((p, o, n) -> heard.add(n));

		assertSame(a, a.isComplete.getOwner());
		a.isComplete.set(true);
		assertFalse(parent.isComplete.get());
		b.isComplete.set(true);
		// Setting b to true a second time is no change, so the parent's listener hears nothing and
		// heard stays [true, false].
		b.isComplete.set(true);
		assertTrue(parent.isComplete.get());
		a.isComplete.set(false);
		assertFalse(parent.isComplete.get());
		assertEquals(List.of(true, false), heard);
	}

	/** A modifier sees every write, the initial value included, and stores what it returns. */
	@Test
	public void modifierDecidesStoredValue() {
		List<Integer> seen = new ArrayList<>();
		Property<Integer> p = new Property<>((prop, o, n) -> {
			seen.add(n);
			return Math.max(0, n);
		}, -4);
		// The modifier already ran on the initial -4 and stored max(0, -4) = 0.
		assertEquals(Integer.valueOf(0), p.get());
		p.set(7);
		// The modifier clamps -2 to 0, while seen records the raw value.
		p.set(-2);
		assertEquals(Integer.valueOf(0), p.get());
		assertEquals(List.of(-4, 7, -2), seen);
		assertEquals(Integer.class, p.getType());
	}
}
