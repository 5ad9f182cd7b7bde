/*
 * Drives the drummer character. It picks the animation from the current state, runs a sleep timer
 * with snoring, and handles healing, damage, death and revival. In the FINAL phase it patrols left
 * and right and kills Bogus on contact. Timers count down each step, and alarms drive the snoring
 * and the rerolling of sleep-ball angles. render draws the model, blinking while invulnerable,
 * then switches to the default program for a flat health bar and sleep effects before restoring
 * the lighting program.
 */
package mini.drum;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Drummer extends DrummingEntity {

	public final DrumAnimation 
	RUN = new DrumAnimation(4,  20, 0.5f, true, true),
	WAVE = new DrumAnimation(21, 29, 0.1f, true, false),
	REST = new DrumAnimation(30, 42, 0.3f, true, false),
	JUMP = new DrumAnimation(43, false),
	FALL = new DrumAnimation(44, false),
	DAMAGE = new DrumAnimation(45, 46, 0.125f, true, false),
	SLEEP = new DrumAnimation(47, 53, 0.125f, true, false),
	MELT = new DrumAnimation(54, 58, 0.5f, false, false);
	
	/**
	 * Remaining snores: each firing of alarm 0 plays one and counts down, and render draws this
	 * many sleep symbols.
	 */
	private int sleepTimer = 0;
	private final int sleepMax = 3;
	
	/**
	 * Counts down each step after heal or hurt. While it is positive, further hurts and heals are
	 * ignored, the model blinks and the angle is forced.
	 */
	private int invulnerable = 0;
	private int barShow = 0;
	
	private final int invulnerableMax = 40;
	private final int barShowMax = 120;
	
	private boolean dead = false;
	
	private double goalHspeed = -1;
	
	/**
	 * Health starts at 4, so lowHealth is 2 and the bar turns to barLow at 2 or below.
	 */
	public int health = 4;
	public int lowestHealth = health;
	public final int maxHealth = health;
	public final int lowHealth = health / 2;
	
	private final ColorF barBack = new ColorF("#0C3254"), barFront = new ColorF("#2DE165"), barLow = new ColorF("#FF3078");
	
	/**
	 * Indexed by render from 0 to sleepTimer - 1, which is at most sleepMax - 1.
	 */
	private final Shake[] s = Shake.shake(sleepMax, 0.01);
	
	private final Sprite sleep = new Sprite("sleep"), sleepball = new Sprite("sleepball");
	private float[] sleepballAngle = new float[]{0, 0, 0, 0};
	
	/**
	 * Set in hurt once health falls to 1 or below; while it is set, DAMAGE is the chosen
	 * animation.
	 */
	private boolean mercy = false;
	
	public Drummer(double x, double y) {
		super(x, y, 2, "drummer.bvh", "drummer.obj", "drummerDrum.obj", 0.8f,
				DrumAnimation.generateIncrementalAnimation(0, 3, false),
				new DrumAnimation(59, false),
				new DrumAnimation(60, false));
		
		animator.setSpeed(0.8f);
		
		setDefaultRest(REST);
		animate(REST);
		
		angle = -2.4f;
		
		// Starts the sleep-ball angle alarm, which then reschedules itself.
		alarmEventImpl(1);
	}
	@Override
	public void alarmEventImpl(int which) {
		// Alarm 0 plays one snore every 60 steps until sleepTimer reaches 0. Alarm 1 rerolls the
		// four ball angles in the range 0 to 6.28, then waits 10 steps plus a random amount.
		if (which == 0) {
			if (sleepTimer > 0) {
				Sound.playPitched("snore");
				sleepTimer --;
				
			}
			if (sleepTimer > 0)
				alarm[0] = 60;
		} else if (which == 1) {
			
			for (int i = 0; i < 4; i++)
				sleepballAngle[i] = (float) Calc.random(6.28);

			alarm[1] = 10 + (int) Calc.random(11);
			
		}
	}
	
	

	@Override
	protected DrumAnimation getAppropriateAnimation() {
		// Checked in priority order: death, then damage or mercy, then sleep, then the idle rest
		// when all three speeds are 0, then jump for negative vspeed, fall for positive vspeed,
		// and otherwise run.
		if (dead) return MELT;
		if (invulnerable > 0 || mercy) return DAMAGE;
		if (sleepTimer > 0) return SLEEP;
		if (hspeed == 0 && vspeed == 0 && zspeed == 0)
			return getDefaultRest();
		if (vspeed < 0) return JUMP;
		if (vspeed > 0) return FALL;
		return RUN;
	}
	
	public void sleep() {
		Sound.playPitched("lullaby");
		sleepTimer = sleepMax;
		animate(SLEEP);
		
		// The first snore comes 60 steps after falling asleep.
		alarm[0] = 60;
	}
	public void unsleep() {
		sleepTimer = 0;
		alarm[0] = -1;
	}
	
	public void dropDrum() {
		Sound.playPitched("unequip");
		
		setDrumVisible(false);
		// The dropped drum stays behind as an ephemeral scene model at the drummer's position,
		// turned to its facing, so Drum.me must already hold a model collection.
		ModelEntity m = new DrumModelEntity(drum, new V3D(x, y + 0.5, z));
		m.setAngle(new V3F(0, 0, angle));
		
		Drum.me.addEphemeralModel(m);
	}
	
	public void battlePrepare() {
		// Starts the battle patrol heading +x from x = 6.5, already facing the matching goal
		// angle.
		goalHspeed = 0.2;
		hspeed = goalHspeed;
		angle = getGoalAngle();
		
		x = 6.5;
	}

	@Override
	public void step() {
		super.step();
		
		boolean battle = Drum.me.getGamePhase() == Phase.FINAL;
		
		// Contact with Bogus kills him in VIDEO_GAME1 or FINAL, but only in FINAL, and only if he
		// was alive, does it count a bogusHit in the current battle state.
		if ((Drum.me.getGamePhase() == Phase.VIDEO_GAME1 || battle) && getMask().intersects(Drum.me.bogus.getMask())) {
			if (battle && !Drum.me.bogus.isDead())
				Drum.me.current.bogusHit ++;
			Drum.me.bogus.die();
		}
		
		if (invulnerable > 0) {
			invulnerable --;
			// In battle, the approach below is skipped while invulnerable, so the drummer keeps
			// this angle until invulnerability ends.
			angle = 3.14f;
		}
		
		if (barShow > 0)
			barShow--;
		
		if (battle) {
			
			if (!dead && sleepTimer <= 0 && invulnerable <= 0) {
				// Eases the speed and the angle toward their goals with approachDiv each step
				// while the drummer is free to move.
				hspeed = Calc.approachDiv(hspeed, goalHspeed, 5.0);
				
				angle = Calc.approachDiv(angle, getGoalAngle(), 5.0f);
				
				// turn around at the edges of the battle area
				if (goalHspeed < 0 && x < -26 || goalHspeed > 0 && x > 26) {
					goalHspeed *= -1;
				}
			} else {
				// A drummer that is asleep, dead or invulnerable stands still in battle.
				hspeed = 0;
				zspeed = 0;
			}
		}
		
	}
	
	private float getGoalAngle() {
		// Gives 3.14 - 1.2 = 1.94 when heading +x, 3.14 + 1.2 = 4.34 when heading -x, and 3.14
		// when the goal speed is 0.
		return 3.14f - (float)(1.2 * Math.signum(goalHspeed));
	}

	@Override
	public void jump() {
		// Jumps only from rest at the starting height.
		if (vspeed == 0 && y == ystart)
			super.jump();
	}

	public void heal() {
		// Ignored while invulnerable. Otherwise it adds 1 health, capped at maxHealth, wakes the
		// drummer, shows the bar and spawns 16 Healed objects. The invulnerability it starts also
		// blocks hurt for 40 steps.
		if (invulnerable > 0)
			return;
		
		health = Math.min(health + 1, maxHealth);
		Sound.playPitched("drummer heal");
		invulnerable = invulnerableMax;
		unsleep();
		animate(DAMAGE);
		barShow = barShowMax;
		
		V3D pos = new V3D(x, y, z);
		for (int i = 0; i < 16; i++)
			new Healed(pos);
	}
	public void hurt() {
		// Counts only in the FINAL phase and not while invulnerable. From 4 health, the third hit
		// leaves 1, which stops the drummer, switches to DRUMMER_MERCY and sets mercy.
		if (invulnerable > 0 || Drum.me.getGamePhase() != Phase.FINAL)
			return;
		Sound.playPitched("drummer hurt");
		invulnerable = invulnerableMax;
		barShow = barShowMax;
		unsleep();
		animate(DAMAGE);
		health--;
		
		if (health < lowestHealth)
			lowestHealth = health;
		
		if (health <= 1) {
			hspeed = 0;
			Drum.me.setGamePhase(Phase.DRUMMER_MERCY);
			mercy = true;
		}
	}
	public void die() {
		// Records the death in the DRUMMER graveyard count, then melts and clears any sleep.
		Graveyard.incrementMassGrave(Killable.DRUMMER);
		
		Sound.playPitched("drummer hurt");
		animate(MELT);
		
		health = 0;
		dead = true;
		
		sleepTimer = 0;
		alarm[0] = -1;
	}
	public void undie() {
		// Revives with one more health than before, capped at maxHealth, so right after die that
		// is 1.
		health = Math.min(maxHealth, health + 1);
		dead = false;
		barShow = barShowMax;
	}
	
	public void halt() {
		unsleep();
		hspeed = 0;
		goalHspeed = 0;
		setDefaultRest(REST);
	}
	
	@Override
	public void songEvent(Song s) {
		
	}

	@Override
	public void render() {
		// Skips the model on odd invulnerable counts, so it blinks every other step.
		if (invulnerable <= 0 || invulnerable % 2 == 0)
			super.render();
		
		// Flat overlays are drawn with the default program, culling off and a low alpha threshold.
		// Culling, the alpha test and the lighting program from Drum.initImpl are restored at the
		// end.
		BogusCore.egl.useDefaultProgram();
		BogusCore.egl.setAlphaTestEnabled(true);
		
		BogusCore.egl.setCullFaceEnabled(false);
		BogusCore.egl.setAlphaTestThreshold(0.025f);
		
		if (barShow > 0) {
			BogusCore.egl.modelviewMatrix().push();
			{
				BogusCore.egl.modelviewMatrix().translated(x, y - 8, z + 2);
				BogusCore.egl.modelviewMatrix().rotatef(-3.14f, 1, 0, 0);
				
				BogusCore.egl.setColor(barBack);
				Shape.drawRectangle(true, -1.5f, 0, 3, 0.75f);
				
				// Offsets the fill slightly in z from the backing rectangle.
				BogusCore.egl.modelviewMatrix().translated(0, 0, -0.05);
				
				BogusCore.egl.setColor(health <= lowHealth ? barLow : barFront);
				// The fill width scales with health: 2 of 4 gives 1.3 of the 2.6 maximum.
				Shape.drawRectangle(true, -1.3f, 0.2f, 2.6f * ((float) health / maxHealth), 0.35f);
				
				BogusCore.egl.setColor(ColorF.WHITE);
			}
			BogusCore.egl.modelviewMatrix().pop();
		}
		
		if (sleepTimer > 0) {
			BogusCore.egl.modelviewMatrix().push();
			{
				BogusCore.egl.modelviewMatrix().translated(x, y - 10, z);
				
				BogusCore.egl.modelviewMatrix().rotatef(-3.14f, 1, 0, 0);
				BogusCore.egl.modelviewMatrix().translated(0, 0, 0.6);
				
				// Draws four balls with small random jitter and the angles rerolled by alarm 1,
				// each offset slightly in z.
				for (int i = 0; i < 4; i++) {
					sleepball.render(
							0, 
							Calc.rangedRandom(0.01), Calc.rangedRandom(0.01), 
							0.12f, 0.12f, sleepballAngle[i], ColorF.WHITE);
					BogusCore.egl.modelviewMatrix().translated(0, 0, -0.05);
				}
				
				// One sleep symbol per remaining snore, so the stack shrinks from 3 as the snores
				// play.
				for (int i = 0; i < sleepTimer; i++) {
					sleep.render(i, s[i].x, s[i].y, 0.1f, -0.1f, 0, ColorF.WHITE);
					BogusCore.egl.modelviewMatrix().translated(0, 0, -0.2);
				}
			}
			BogusCore.egl.modelviewMatrix().pop();
		}
		
		BogusCore.egl.setCullFaceEnabled(true);
		BogusCore.egl.setAlphaTestEnabled(false);
		
		BogusCore.egl.useProgram(Drum.me.light);
	}

	
	
}
