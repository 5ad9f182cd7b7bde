package mini.track.placeable;

import org.junit.Test;

import owg.util.editor2d.TreeInstanceList;
import owg.util.euclidian.V2D;

public class PlaceableAnimatorTest {
	/** A start frame above the end frame (left at its default 0), as set in the editor. */
	@Test(timeout = 10000)
	public void startFrameAboveEndFrameSteps() {
		PlaceableAnimator animator = new PlaceableAnimator(new TreeInstanceList(), new V2D());
		animator.animateWhen.set(PlaceableAnimator.AnimateWhen.ALWAYS);
		animator.startFrame.set(5);
		animator.step();
	}
}
