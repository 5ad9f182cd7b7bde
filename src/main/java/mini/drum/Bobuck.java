/*
 * A resting drummer figure that stays invisible at scale 0 until, during VIDEO_GAME2, its x
 * reaches 432. At that point it plays a sound, stops and clamps at 432, starts growing from 0.1,
 * switches the phase to BOBUCK_APPEAR and resets the bobuckPieces count.
 */
package mini.drum;

import fenlanix.deprecated.Sound;

import owg.util.Calc;

public class Bobuck extends DrummingEntity {

	private final DrumAnimation REST = new DrumAnimation(0, 33, 0.4f, true, false);

	public Bobuck(final double x, final double y) {
		super(x, y, 0, "drummingbobuck.bvh", "drummingbobuck.obj", "bobuckdrums.obj", 0.8f,
				DrumAnimation.generateIncrementalAnimation(36, 39, false),
				new DrumAnimation(34, false),
				new DrumAnimation(35, false));
		animator.setSpeed(0.8f);
		animate(REST);
		angle = -3.14f;
		setDefaultRest(REST, 60);
		setDrumVisible(false);

		// Zero scale keeps it hidden, and the growth in step only runs once the appear trigger
		// makes scale positive.
		scale = 0;
	}

	@Override
	public void alarmEventImpl(final int i) {
	}

	@Override
	public void step() {
		super.step();

		if (scale > 0) {
			// Moves the scale toward 1.2 each step with Calc.approachDiv, with 11 as the divisor
			// argument.
			scale = Calc.approachDiv(scale, 1.2f, 11);
		}
		// Runs only once, because setting the phase to BOBUCK_APPEAR makes the VIDEO_GAME2 check
		// fail on later steps.
		if (Drum.me.getGamePhase() == Phase.VIDEO_GAME2 && x >= 432) {
			Sound.play("bobuck appears 2");
			scale = 0.1f;
			hspeed = 0;
			x = 432;
			Drum.me.setGamePhase(Phase.BOBUCK_APPEAR);
			Drum.me.bobuckPieces = 0;
		}
	}

	@Override
	public void songEvent(final Song s) {
	}

	@Override
	protected DrumAnimation getAppropriateAnimation() {
		return REST;
	}
}
