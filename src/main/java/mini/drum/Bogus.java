/*
 * The player character. Each frame it maps the arrow keys to drum hits 0 to 3 before running the
 * parent step. Song events drive its behaviour: JUMP jumps, or queues a jump until landing; RUN in
 * LEARN3 starts the escape; CONSTRUCTION in VIDEO_GAME1 brings in cones; LULLABY in FINAL puts the
 * drummer to sleep. die() freezes the road and music, melts Bogus and sets alarm 0 to 120, and the
 * alarm handler revives him and restarts the game.
 */
package mini.drum;

import audio.Audio;

import bogus.userInput.Input;

import fenlanix.deprecated.Sound;

import java.awt.event.KeyEvent;

import owg.util.Calc;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Bogus extends DrummingEntity {

	public final DrumAnimation RUN = new DrumAnimation(4, 13, 0.5f, true, false);
	public final DrumAnimation REST = new DrumAnimation(21, 35, 0.3f, true, false);
	public final DrumAnimation JUMP = new DrumAnimation(14, false), FALL = new DrumAnimation(15, false);
	public final DrumAnimation DAMAGE = new DrumAnimation(16, 17, 0.5f, true, false);
	public final DrumAnimation MELT = new DrumAnimation(18, 20, 0.5f, false, false);

	private boolean jumpOnLand = false;
	private boolean dead = false;

	public Bogus(final double x, final double y) {
		super(x, y, 1, "bogus.bvh", "bogus.obj", "bogusDrum.obj", 1,
				DrumAnimation.generateIncrementalAnimation(0, 3, false),
				new DrumAnimation(36, false), new DrumAnimation(37, false));
		animator.setSpeed(0.8f);
		setDrumVisible(false);
		setDefaultRest(REST);
		animate(REST);
		angle = 2.4f;
	}

	@Override
	public void step() {
		// Because of the else-if chain, only one key counts per frame, with right taking priority
		// over up, left and down.
		if (Input.checkFrameKey(KeyEvent.VK_RIGHT)) hit(0);
		else if (Input.checkFrameKey(KeyEvent.VK_UP)) hit(1);
		else if (Input.checkFrameKey(KeyEvent.VK_LEFT)) hit(2);
		else if (Input.checkFrameKey(KeyEvent.VK_DOWN)) hit(3);
		super.step();
	}

	@Override
	protected DrumAnimation getAppropriateAnimation() {
		if (dead) return MELT;
		// Rests only when all three speeds are zero; a negative vspeed means rising.
		if (hspeed == 0 && vspeed == 0 && zspeed == 0) return getDefaultRest();
		if (vspeed < 0) return JUMP;
		if (vspeed > 0) return FALL;
		return RUN;
	}

	@Override
	public void alarmEventImpl(final int i) {
		if (i == 0) {
			setDrumVisible(true);
			dead = false;
			Drum.me.hud.setRoadSpeedMultiplier(1);
			Drum.me.restart();
		}
	}

	public boolean isDead() {
		return dead;
	}

	@Override
	protected double getJumpSpeed() {
		if (Drum.me.getGamePhase() == Phase.FINAL) return -0.6;
		return super.getJumpSpeed();
	}

	@Override
	protected double getGravity() {
		if (Drum.me.getGamePhase() == Phase.FINAL) return 0.013999999999999999;
		return super.getGravity();
	}

	public void die() {
		// Guards against repeated calls, for example from a cone overlapping over several steps,
		// so that one death increments the grave count only once.
		if (dead) return;

		Graveyard.incrementMassGrave(Killable.BOGUS);

		Drum.me.hud.setRoadSpeedMultiplier(0);
		Audio.stopMusic(5);
		setDrumVisible(false);
		animate(MELT);
		final Phase p = Drum.me.getGamePhase();
		Drum.me.hud.resetInput();
		// In the video-game phases both figures stop moving sideways; in FINAL the drummer is
		// halted instead.
		if (p == Phase.VIDEO_GAME1 || p == Phase.VIDEO_GAME2) {
			Drum.me.drummer.setDefaultRest(Drum.me.drummer.REST);
			Drum.me.drummer.hspeed = 0;
			hspeed = 0;
		} else if (p == Phase.FINAL) {
			Drum.me.drummer.halt();
		}
		setSweating(false);
		Drum.me.drummer.setSweating(false);
		Sound.playPitched("death", 0.001);
		// After 120 steps alarm 0 fires alarmEventImpl, which clears dead, restores road speed and
		// calls restart.
		alarm[0] = 120;
		dead = true;
	}

	public boolean isGrounded() {
		// Grounded requires zero vertical speed and y exactly equal to ystart.
		if (vspeed == 0 && y == ystart) return true;
		return false;
	}

	@Override
	protected void landEvent() {
		// Performs a jump that was queued while Bogus was airborne, so a JUMP song that arrives
		// mid-air is not lost.
		if (jumpOnLand) {
			jump();
			jumpOnLand = false;
		}
	}

	@Override
	public void songEvent(final Song s) {
		if (s == Song.JUMP) {
			if (isGrounded() == true) {
				jump();
				if (Drum.me.getGamePhase() == Phase.VIDEO_GAME2) {
					// Shows a random praise message on about 60% of the jumps made in VIDEO_GAME2.
					if (Math.random() < 0.6) {
						Sound.playPitched(Drum.me.smallMessage, 0.008);
						Drum.me.hud.message(Calc.choose(new String[] {
										"Such", "Great", "Beautiful", "Wonderful",
										"Exquisite", "Lovely", "Masterful", "Elegant" })
										+ " " + (String) Calc.choose(new String[] {
										"form", "rhythm", "timing", "posture",
										"composure", "coordination", "dynamics", "control", "technique", "expression",
										"energy"
								}) + "!", MessageLook.YELLOW, 700, 120, 90);
					}
				}
			} else jumpOnLand = true;
		} else if (s == Song.RUN && Drum.me.getGamePhase() == Phase.LEARN3) {
			Drum.me.setGamePhase(Phase.RUNNING_OUT);
			setDefaultRest(RUN, 7);
			angle = 3.14f;
			zspeed = 1;
			animate(RUN);
			setSweating(false);
			Audio.stopMusic(60);
			Sound.play("escape");
			// Removing RUN from the available songs stops the escape from being triggered again.
			Drum.me.availableSongs.remove(Song.RUN);
		} else if (s == Song.CONSTRUCTION && Drum.me.getGamePhase() == Phase.VIDEO_GAME1) {
			// Likewise removes CONSTRUCTION, so cones are only called in once.
			Drum.me.availableSongs.remove(Song.CONSTRUCTION);
			Drum.me.setGamePhase(Phase.CONES_APPEAR);
		} else if (s == Song.LULLABY && Drum.me.getGamePhase() == Phase.FINAL) {
			Drum.me.drummer.sleep();
		}
	}
}
