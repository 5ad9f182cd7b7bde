package fenlanix.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import loc.cafe.ActionDisplay;
import owg.util.data.KryoInstance;
import owg.util.euclidian.V2F;

public class EntityStateCopyTest {
	/**
	 * Lerped entities keep Kryo copies of their state (prev and lerp); the copies must still
	 * interpolate, so the reflective field copiers they carry must survive Kryo.copy.
	 */
	@Test
	public void kryoCopiedStateLerps() {
		ActionDisplay.State now = new ActionDisplay.State(new V2F(10, 20));
		now.text = "Talk";
		now.in = 1;
		// prev and lerp are separate copies of now; prev is moved to (0, 0), so halfway toward
		// (10, 20) gives (5, 10).
		ActionDisplay.State prev = KryoInstance.kryo(null).copy(now);
		prev.pos.set(0, 0);
		ActionDisplay.State lerp = KryoInstance.kryo(null).copy(now);

		lerp.lerpFrom(prev, now, 0.5f);

		assertEquals(5, lerp.pos.x(), 1e-6);
		assertEquals(10, lerp.pos.y(), 1e-6);
		// The text is not interpolated; it came through the copy.
		assertEquals("Talk", lerp.text);
	}
}
