/*
 * Creates invisible, ephemeral entities that run a callback on every step and destroy themselves
 * once it returns false. stepFor wraps a counted callback in the same mechanism.
 */
package mini.track.util;

import java.util.function.Consumer;
import java.util.function.Supplier;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;

public final class FunctionalEntity {

	public static EntityBase stepWhile(InstanceList instanceList, final Supplier<Boolean> step) {
		
		return new StepWhileEntity(instanceList, step);
	}
	
	@SuppressWarnings("hiding")
	public static EntityBase stepFor(InstanceList instanceList, final Consumer<Integer> step, final int steps) {
		
		return new StepWhileEntity(instanceList, new Supplier<Boolean>() {
			
			// currentStep is 1-based. With steps = 3 the callback sees 1, 2 and 3, and the entity
			// is destroyed after 3. When steps is 0 or less, it still runs once with 1.
			int currentStep = 0;
			
			@Override
			public Boolean get() {
				++currentStep;
				step.accept(currentStep);
				
				if (currentStep < steps) {
					return true;
				}
				else { return false; }
			}
		});
	}
	
	private static class StepWhileEntity extends EntityBase implements Ephemeral {

		private final Supplier<Boolean> step;
		
		public StepWhileEntity(InstanceList list, Supplier<Boolean> step) {
			super(list);
			
			this.step = step;
			
			setVisible(false);
		}

		@Override public void beginStep() {}

		@Override
		public void step() {
			// Only step() does work. The begin/end step and render hooks are empty.
			if (!step.get()) {
				destroy();
			}
		}

		@Override public void endStep() {}
		@Override public void render() {}
	}

}
