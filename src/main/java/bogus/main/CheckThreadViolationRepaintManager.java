package bogus.main;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Reports Swing components that are invalidated or repainted off the event dispatch thread. Calls
 * that come through repaint() are allowed, since repaint is safe on any thread, and so are
 * components that are not showing yet. Each distinct call stack is reported once.
 */
public class CheckThreadViolationRepaintManager extends RepaintManager {

	/**
	 * Grows by one entry per distinct stack and is never cleared.
	 */
	private final Set<String> reported = new HashSet<>();

	@Override
	public synchronized void addInvalidComponent(JComponent component) {
		checkThreadViolation(component);
		super.addInvalidComponent(component);
	}

	@Override
	public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
		checkThreadViolation(component);
		super.addDirtyRegion(component, x, y, w, h);
	}

	private void checkThreadViolation(JComponent component) {
		if (SwingUtilities.isEventDispatchThread() || !component.isShowing())
			return;

		// Taken here, so frame 0 is this method and frame 1 the overriding method; the copy from
		// index 2 below relies on this method being called only straight from those overrides.
		StackTraceElement[] stack = new Exception().getStackTrace();
		for (StackTraceElement e : stack) {
			if (e.getClassName().equals(JComponent.class.getName()) && e.getMethodName().equals("repaint"))
				return;
		}

		// Threads off the event dispatch thread can reach this together, so the set is locked. add
		// is false for a stack already reported.
		synchronized (reported) {
			if (!reported.add(Arrays.toString(stack)))
				return;
		}

		Exception violation = new Exception("EDT violation: " + component.getClass().getName() + " changed on thread " + Thread.currentThread().getName());
		// Drops the frames of this class, so the trace starts at the Swing call.
		violation.setStackTrace(Arrays.copyOfRange(stack, 2, stack.length));
		violation.printStackTrace();
	}
}
