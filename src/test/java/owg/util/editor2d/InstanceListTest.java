package owg.util.editor2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import fenlanix.entity.StepUntilDestroyEntity;

public class InstanceListTest {
	
	/**
	 * Logs its name on step and "render " plus its name on render, so the log shows the visiting
	 * order.
	 */
	static class Recorder extends EntityBase {
		final String name;
		final List<String> log;
		
		Recorder(InstanceList list, int depth, String name, List<String> log) {
			super(list, depth);
			this.name = name;
			this.log = log;
		}
		
		@Override
		public void beginStep() {
		}
		
		@Override
		public void step() {
			log.add(name);
		}
		
		@Override
		public void endStep() {
		}
		
		@Override
		public void render() {
			log.add("render " + name);
		}
	}
	
	/**
	 * Entities step and render from the highest depth down, equal depths in creation order. An
	 * entity destroyed during a step by one stepped before it is not stepped any more, an entity
	 * created during a step joins the order for the next step, and an entity may destroy itself
	 * while stepping.
	 */
	@Test
	public void depthOrderAndChangesDuringStep() {
		// Both list implementations must give the same order and the same handling of changes
		// during a step.
		for (InstanceList list : new InstanceList[] {new TreeInstanceList(), new SuperInstanceList()}) {
			List<String> log = new ArrayList<>();
			Recorder high = new Recorder(list, 10, "high", log);
			Recorder[] mid1 = new Recorder[1];
			Recorder[] spawn = new Recorder[1];
			// Steps after high and before mid1, since it has depth 0 and was created first.
			StepUntilDestroyEntity killer = new StepUntilDestroyEntity(list, () -> {
				mid1[0].destroy();
				spawn[0] = new Recorder(list, 20, "spawn", log);
				return true;
			});
			mid1[0] = new Recorder(list, 0, "mid1", log);
			Recorder mid2 = new Recorder(list, 0, "mid2", log);
			Recorder low = new Recorder(list, -5, "low", log);
			// The type set is taken before stepping, so the assertions below show it being kept up
			// to date afterwards.
			Set<Recorder> recorders = list instanceof SuperInstanceList ? ((SuperInstanceList)list).getInstances(Recorder.class) : null;
			
			list.step();
			assertEquals(Arrays.asList("high", "mid2", "low"), log);
			assertTrue(killer.isDestroyed());
			assertTrue(mid1[0].isDestroyed());
			// spawn, at depth 20, is now first. killer and mid1 are gone from the list.
			assertArrayEquals(new EntityBase[] {spawn[0], high, mid2, low}, list.toArray());
			if (recorders != null) {
				// high, mid2, low and spawn. killer is not a Recorder.
				assertEquals(4, recorders.size());
				assertFalse(recorders.contains(mid1[0]));
			}
			
			log.clear();
			// Depth 30 puts low ahead of spawn (20) from the next step on.
			low.setDepth(30);
			list.step();
			list.render();
			assertEquals(Arrays.asList("low", "spawn", "high", "mid2",
					"render low", "render spawn", "render high", "render mid2"), log);
			
			log.clear();
			mid2.destroy();
			// destroyAll after mid2 is already destroyed still empties the list, and nothing
			// steps.
			list.destroyAll();
			list.step();
			assertTrue(log.isEmpty());
			assertEquals(0, list.toArray().length);
		}
	}
	
	/**
	 * A type set first asked for while no instance of an already added class is in the list still
	 * gets the instances of that class added later.
	 */
	@Test
	public void typeSetAfterAllInstancesOfClassGone() {
		SuperInstanceList list = new SuperInstanceList();
		List<String> log = new ArrayList<>();
		// After this no Recorder is in the list, although the class has been added once.
		new Recorder(list, 0, "first", log).destroy();
		Set<Recorder> recorders = list.getInstances(Recorder.class);
		Recorder second = new Recorder(list, 0, "second", log);
		assertTrue(recorders.contains(second));
	}
}
