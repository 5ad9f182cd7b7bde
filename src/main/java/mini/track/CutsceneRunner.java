/*
 * An entity that queues cutscene tasks and passes them one at a time to a sequential task runner
 * while the screen is CUTSCENE. Outside that screen it asks the play state to start a cutscene
 * when any are pending, and otherwise polls GlobalEventRunner every eighth sixtystage. It also
 * eases black bars in and out at the top and bottom of the screen.
 */
package mini.track;

import bogus.core.BogusCore;

import fenlanix.entity.EphemeralEntityBase;

import java.util.ArrayList;
import java.util.List;

import mini.track.cutscene.CutsceneTask;
import mini.track.cutscene.SequentialCutsceneTaskRunner;
import mini.track.cutscene.SequentialCutsceneTaskRunnerImpl;
import mini.track.event.GlobalEventRunner;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;

public class CutsceneRunner extends EphemeralEntityBase {
	/** From 0 to 1 */
	public float inUnit = 0;
	private final SequentialCutsceneTaskRunner sequentialCutsceneTaskRunner;
	private final List<CutsceneTask> cutscenes = new ArrayList<CutsceneTask>();

	/**
	 * Bar height in pixels, inUnit times 32; for example 0.6 gives 19.2.
	 */
	public float cutsceneBarScreenHeight;

	public CutsceneRunner(InstanceList list, int startDepth) {
		super(list, startDepth);

		sequentialCutsceneTaskRunner = new SequentialCutsceneTaskRunnerImpl(list);
	}

	public void enqueueEventCutscenes() {
		for (final CutsceneTask cutscene : GlobalEventRunner.getEventCutscenes()) {
			enqueue(cutscene);
		}
	}

	public void enqueue(CutsceneTask cutscene) {
		cutscenes.add(cutscene);
	}

	@Override
	public void beginStep() {
		// In order: play cutscenes, else request the cutscene screen for pending ones, else poll
		// for event cutscenes on every eighth stage.
		if (Track.currentScreen() == PlayState.Screen.CUTSCENE) {
			runCutscenes();
		} else if (!cutscenes.isEmpty()) {
			Track.playState().dispatch(PlayState.Action.START_CUTSCENE);
		} else if (Track.track().sixtystage % 8 == 0) {
			enqueueEventCutscenes();
		}
	}

	private void runCutscenes() {
		// Waits until the runner has finished everything queued, so only one task plays at a time.
		if (!sequentialCutsceneTaskRunner.allQueuedTasksCompleted())
			return;

		enqueueEventCutscenes(); // Catch Events while playing cutscenes

		// Takes the head of the list, so cutscenes play in the order they were queued; an empty
		// list leaves the cutscene screen.
		if (!cutscenes.isEmpty())
			sequentialCutsceneTaskRunner.enqueue(cutscenes.remove(0));
		else
			Track.playState().dispatch(PlayState.Action.LEAVE_CUTSCENE);
	}

	@Override
	public void step() {}

	@Override
	public void endStep() {
		if (Track.currentScreen() == PlayState.Screen.CUTSCENE)
			inUnit = Math.min(1, inUnit + 0.2f);
		else
			inUnit = Math.max(0, inUnit - 0.25f);

		cutsceneBarScreenHeight = inUnit * 32;
	}

	@Override
	public void render() {
		if (inUnit <= 0)
			return;

		BogusCore.egl.setColor(ColorF.BLACK);

		MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		mvm.push();
		// Top bar: a unit square stretched to 864 wide by the bar height at the origin.
		mvm.scalef(864, cutsceneBarScreenHeight, 0);
		BogusCore.egl.nwSquare.render();
		mvm.pop();

		mvm.push();
		mvm.translatef(0, 486, 0);
		mvm.scalef(864, cutsceneBarScreenHeight, 0);
		// After scaling, moving up one unit places the bottom bar from 486 minus the bar height up
		// to 486.
		mvm.translatef(0, -1, 0);
		BogusCore.egl.nwSquare.render();
		mvm.pop();
	}

}
