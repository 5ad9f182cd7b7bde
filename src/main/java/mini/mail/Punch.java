/*
 * Runs the box-punching minigame. Each step reads the mouse buttons to punch the current box from
 * Mail.me.boxQueue, counts down a police timer and watches for the bail key. Render eases two
 * glove models toward pose matrices, draws the box under a mouse-driven rotation and overlays a 2D
 * HUD. A 60-step get-ready countdown pulls the first box, then boxes are punched, opened and
 * replaced until the timer runs out (Busted) or the player bails (Bailed). Mouse motion rotates
 * the shared transform and recenters the cursor through the Robot, so the listener added in the
 * constructor is removed in destroy.
 */
package mini.mail;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.Fenlanix;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import mini.ads.BoguShop;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TTFFontRenderer;

public class Punch extends EntityBase implements MouseMotionListener {
	
	private Box box;
	private Robot robot;
	private MatrixStack transform;
	private ObjModel prize;
	private BounceGroup bounce = new BounceGroup(2, -12, 4, 60);
	private Displayable displayable;
	private boolean losing = false;
	
	/**
	 * Each pose array holds the left glove at index 0, mirrored by a negative x scale, and the
	 * right glove at index 1; down is used both as the starting pose and as the pose while
	 * bailing.
	 */
	private final MatrixStack[] rest, punch, down;
	/**
	 * Per-glove count of rendered frames left in the punch pose; each punch sets it to 6.
	 */
	private int[] punching;
	/**
	 * Current glove matrices, eased toward a target pose on each rendered frame.
	 */
	private float[][] gloveTransform;
	
	/**
	 * Grows by one per punch and decays in render; it bounds the random shake offset applied to
	 * the box.
	 */
	private float intensity;
	private V3D shake;
	private int sin;
	private int punchSound;
	/**
	 * -1 means no opened box is on display; a positive value counts the steps the opened box and
	 * prize stay shown, and reaching 0 brings in the next box.
	 */
	private int openedTimer;
	/**
	 * Set to -1 for each new box and eased back to 0, shifting the box by 3 * boxZAdd on z so it
	 * slides into place.
	 */
	private float boxZAdd;
	private float prizeZRot;
	/**
	 * While positive, the found-package counter and meter grow toward 1.2 scale; it is decremented
	 * every step, even below zero.
	 */
	public int dassCountTimer;
	private float dassCountScale;
	
	private Clip police, timer;
	private final String policeComing;
	
	/**
	 * Counted in steps; the HUD divides by 30 for seconds, so 60 * 60 starts the display at
	 * "120.000".
	 */
	private int remainingTime;
	private final int initialTime;
	
	private final int drippedMax;
	private int getReady;
	private int dripped;
	private float dripScale;
	private final Sprite light, pig, doggMeter, drip;
	
	private Bail bail;
	private boolean bailing, bailAlert;
	private int driveOffTimer;
	/**
	 * Vertical offset of the bail banner, starting at -197 and eased to 0 once bailAlert is set.
	 */
	private double bailY;
	private double MUSIC_VOLUME;

	// Delay between punches while the button is held; cycles from max down to min
	private static final int HANDICAP_TIMER_MIN = 4, HANDICAP_TIMER_MAX = 6;
	/**
	 * prevHandicap is the last delay used; each new punch takes one less and wraps below 4 back to
	 * 6, so held-button delays cycle 6, 5, 4.
	 */
	private int handicap, prevHandicap;

	public Punch() {
		super(Mail.me.getList());
		
		MatrixStack pstack;
		float scale = 0.25f;

		{
			MatrixStack stack = new MatrixStack(1, "leftRest");
			stack.translated(-0.75, -1.5, 4.85);
			stack.scalef(-scale, scale, scale);
			stack.rotatef(-1, 1, 0, 0);
			stack.rotatef(3.14f, 0, 0, 1);
			pstack = stack;
		}
		
		{
			MatrixStack stack = new MatrixStack(1, "rightRest");
			stack.translated(0.75, -1.5, 4.85);
			stack.scalef(scale, scale, scale);
			stack.rotatef(-1, 1, 0, 0);
			stack.rotatef(3.14f, 0, 0, 1);
			rest = new MatrixStack[] { pstack, stack };
		}
		
		scale = 0.35f;
		
		{
			MatrixStack stack = new MatrixStack(1, "leftPunch");
			stack.translated(-0.45, -2.4, 5);
			stack.scalef(-scale, scale, scale);
			stack.rotatef(-0.7f, 1, 0, 0);
			stack.rotatef(2.8f, 0, 0, 1);
			pstack = stack;
		}
		
		{
			MatrixStack stack = new MatrixStack(1, "rightPunch");
			stack.translated(0.45, -2.4, 5);
			stack.scalef(scale, scale, scale);
			stack.rotatef(-0.7f, 1, 0, 0);
			stack.rotatef(2.8f, 0, 0, 1);
			punch = new MatrixStack[] { pstack, stack };
		}
		
		punching = new int[2];
		
		final float introScale = 0.2f;
		
		{
			MatrixStack stack = new MatrixStack(1, "leftIntro");
			stack.translated(-0.75, -1.5, -1);
			stack.scalef(-introScale, introScale, introScale);
			stack.rotatef(-1, 1, 0, 0);
			stack.rotatef(3.14f, 0, 0, 1);
			pstack = stack;
		}
		
		{
			MatrixStack stack = new MatrixStack(1, "rightIntro");
			stack.translated(0.75, -1.5, -1);
			stack.scalef(introScale, introScale, introScale);
			stack.rotatef(-1, 1, 0, 0);
			stack.rotatef(3.14f, 0, 0, 1);
			down = new MatrixStack[] { pstack, stack };
		}
		
		// pstack still holds the left intro stack here, so both gloves begin at their intro poses
		// and fly in during get-ready.
		gloveTransform = new float[][] {
				pstack.getArray().clone(),
				down[1].getArray().clone()
		};
		
		intensity = 0;
		shake = new V3D();
		sin = 0;
		punchSound = 0;
		dassCountTimer = 0;
		dassCountScale = 1;
		
		police = Audio.getClip("cops");
		timer = Audio.getClip("timer");
		police.setLooping(true);
		police.setPosition(null, 0.);
		police.play();
		// One of eight banner phrasings, picked once per game.
		policeComing = (String) Calc.choose("The cops ", "The police ", "Cops ", "Police ")
				+ (String) Calc.choose("are on their way!", "are coming!")
				+ "\n";
		
		remainingTime = 60 * 60;
		initialTime = remainingTime;
		drippedMax = 150;
		getReady = 60;
		dripped = 0;
		dripScale = 1;
		light = new Sprite("light");
		pig = new Sprite("police");
		doggMeter = new Sprite("doggMeter");
		drip = new Sprite("drip", Compass.NORTHWEST);

		bail = new Bail();
		bailing = false;
		bailAlert = false;
		driveOffTimer = -1;
		bailY = -197;
		MUSIC_VOLUME = 0.725;
		prevHandicap = HANDICAP_TIMER_MIN;

		setDepth(-100);
		
		// A failure is only printed, leaving robot null.
		try {
		   this.robot = new Robot();
		} catch (AWTException e) {
		   e.printStackTrace();
		}

		Sound.play("ready");
		Audio.playMusic(1, 0, MUSIC_VOLUME, "unboxing-intro.ogg", "unboxing-loop.ogg");
		Fenlanix.centerMouse(robot);
	    BogusCore.getCanvas().addMouseMotionListener(this);
	    
	    // Builds a transform with no box, so render and mouseMoved have a matrix before the first
	    // box arrives.
	    this.setBox(null);
	}
	
	@Override
	public void destroy() {
	    // Removes the listener added in the constructor so mouse motion stops rotating this
	    // entity's transform.
	    this.robot = null;
	    BogusCore.getCanvas().removeMouseMotionListener(this);
		super.destroy();
	}

	@Override
	public void beginStep() {
	}
	
	/**
	 * Returns a new array and leaves current unchanged; each element moves toward its counterpart
	 * in wanted through Calc.approachDiv with the given divisor, so wanted must be at least as
	 * long as current.
	 */
	private float[] approach(final float[] current, final float[] wanted, final float div) {
		final float[] result = new float[current.length];
		for (int i = 0; i < current.length; i++) result[i] = Calc.approachDiv(current[i], wanted[i], div);
		return result;
	}

	@Override
	public void step() {
		this.bounce.step();
		
		// Brings the music back after a juice prize zeroes it, at 0.02 per step, so from 0 it
		// takes 37 steps to reach 0.725.
		if (!this.losing && !this.bailing && Audio.musicVolume < MUSIC_VOLUME) {
			Audio.musicVolume += 0.02;
		}
		
		if (this.getReady > 0) {
			this.getReady--;
			// The first box is pulled only when the countdown hits exactly zero; until then no
			// punch, timer or bail logic runs.
			if (this.getReady == 0) {
				this.nextBox();
				Audio.play("gunshot", null, 1, null, 1);
			}
		}
		else {
			// Read before this step changes openedTimer, so the whole step works from one state.
			final boolean noTimer = this.openedTimer <= 0;

			if (!this.bailing && !this.losing) {
				if (noTimer) {
					this.prize = null;

					// A fresh click always punches; a held button punches only once the handicap
					// delay has run out.
					if (Input.checkFrameButton(1) || (Input.checkButton(1) && this.handicap <= 0)) {
						if ((handicap = this.prevHandicap - 1) < HANDICAP_TIMER_MIN) handicap = HANDICAP_TIMER_MAX;
						this.prevHandicap = handicap;
						
						// Picks the glove that is not mid-punch: if the left is punching, use the
						// right, or the left if both are; if the left is idle, choose at random.
						final int punched = punching[0] > 0 ? (punching[1] > 0 ? 0 : 1) : (int)Calc.random(2);
						
						this.punching[punched] = 6;
						// Pulls the chosen glove toward rest before render drives it to the punch
						// pose, so a glove still extended from its last punch draws back before
						// striking again.
						this.gloveTransform[punched] = this.approach(
								this.gloveTransform[punched], this.rest[punched].getArray(), 2
								);
	
						this.box.health--;
						this.intensity++;
						
						Sound.playPitched("boxing" + this.punchSound);
						// Extra cues stack as health falls: one cue at 10 or less, both cues at 5
						// or less.
						if (this.box.health <= 10) Sound.playPitched("boxingLowHealth");
						if (this.box.health <= 5) Sound.playPitched("boxingLowestHealth");
						// Cycles through four punch sounds, indices 0 to 3.
						this.punchSound = ++this.punchSound % 4;
						
						// open() supplies the prize, which may be null, in which case nothing is
						// added to the getaway.
						if (this.box.health == 0) {
							this.prize = this.box.open();
							this.openedTimer = 20;
							
							if (this.prize != null) Mail.me.getaway.addModel(this.prize);
							// The juice prize silences the music, stays on screen for 70 steps
							// instead of 20 and costs 60 timer steps, two displayed seconds.
							if (this.prize == Mail.me.juice) {
								Audio.musicVolume = 0;
								this.openedTimer = 70;
								this.remainingTime -= 60;
							}
						}
						
						// Three stars burst from the punching glove's side, at x = -1 for the left
						// glove and +1 for the right.
						for (int i = 0; i < 3; i++) {
						    new Star(
						        new V3D(1 * (punched > 0 ? 1 : -1), -3, 5),
						        new V3D(Calc.rangedRandom(0.2), 0.02 + Calc.random(0.2), Calc.rangedRandom(0.2))
						        );
						}
					}
					
					// Counts down only while no opened box is shown, so the delay pauses during
					// prize display.
					if (this.handicap > 0) this.handicap--;
				}
				
				// Right-click skips to the next box only while no opened box is showing; an
				// expiring openedTimer reads exactly 0 here on the following step and brings the
				// next box automatically.
				if ((noTimer && Input.checkFrameButton(3)) || this.openedTimer == 0) {
					this.nextBox();
					Sound.playPitched("drop");
				}
			
				// bail.step is given true only while the alert is active and B is held; a true
				// result starts bailing, which ends punch and bail input from the next step on.
				if (bail.step(this.bailAlert && Input.checkKey(KeyEvent.VK_B))) {
					this.bailing = true;
					Mail.me.getaway.engineOn = true;
					Audio.stopMusic(150);
					this.driveOffTimer = 60;
				}
			}
			else if (this.bailing) {
				// After 60 steps the Bailed screen appears and the getaway vehicle is given speed
				// to drive off.
				this.driveOffTimer--;
				if (this.driveOffTimer == 0) {
					this.displayable = new Bailed();
					Mail.me.getaway.spd.set(0.48, -0.48, 0);
					Sound.play("truckBackup");
				}
			}

			if (this.openedTimer > 0) this.openedTimer--;
			this.boxZAdd = Calc.approachDiv(this.boxZAdd, 0, 3);
			// Wraps at 2π, so at 0.125 per step it turns about once every 50 steps; the police
			// lights reuse this angle.
			this.prizeZRot = (this.prizeZRot + 0.125f) % 6.2831855f;

			// The timer runs unless an opened box is showing the dassdogg or medal prize, which
			// freezes it.
			if (noTimer || (!noTimer && this.prize != Mail.me.dassdogg && this.prize != Mail.me.medal)) {
				this.remainingTime--;
				// Ticks every 30 steps, once per displayed second.
				if (this.remainingTime % 30 == 0 && !this.bailing && !this.losing) this.timer.play();
			}
			
			// The police clip position grows with the elapsed fraction to the power 2.5, up to
			// 0.2; at half time it is about 0.035.
			this.police.setPosition(null, Math.pow((1 - (float)remainingTime / initialTime), 2.5) * 0.2);
			
			// losing and bailing exclude each other: each is set only while both are false.
			if (!this.losing && !this.bailing && this.remainingTime <= 0) {
				this.losing = true;
				this.displayable = new Busted();
			}
		}
		
		if (this.dripped > 0) this.dripped--;
		this.dripScale = (float)Calc.approachDiv(this.dripScale, 1, 1.2);
		
		this.dassCountTimer--;
		this.dassCountScale = (float)Calc.approachDiv(this.dassCountScale, this.dassCountTimer > 0 ? 1.2 : 1, 2);
		
		// Fires once, when the tenth package has been found.
		if (!this.bailAlert && Mail.me.foundPackages >= 10) {
			this.bailAlert = true;
			Audio.play("holdB", null, 0.7, null, 1);
		}
		
		if (this.bailAlert) this.bailY = Calc.approachDiv(this.bailY, 0, 9);
		
		if (this.displayable != null) this.displayable.step();
	}
	
	/**
	 * Starts the drip overlay at full opacity and 1.25 scale; opacity fades over the next 150
	 * steps as dripped counts down.
	 */
	public void drip() {
		this.dripped = drippedMax;
		this.dripScale = 1.25f;
	}
	
	/**
	 * Setting openedTimer to -1 re-enables punching; an unopened box (health > 0) goes back to the
	 * end of the queue, while an opened one is dropped.
	 */
	private void nextBox() {
		this.openedTimer = -1;
		if (this.box != null && this.box.health > 0) Mail.me.boxQueue.add(this.box);
		this.setBox(Mail.me.boxQueue.remove());
	}

	@Override
	public void endStep() {
	}

	@Override
	public void render() {
		// Glove animation and shake advance here, once per rendered frame, and freeze while
		// paused.
		if (!Mail.me.isPaused()) {
			// Gloves ease slowly from the intro pose during get-ready, and quickly otherwise.
			final float div = this.getReady > 0 && !this.bailing ? 15 : 1.2f;
			
			for (int i = 0; i < 2; i++) {
				float[] target = null;
				
				if (this.bailing) {
					target = this.down[i].getArray();
				}
				else {
					if (this.punching[i] > 0) {
						this.punching[i]--;
						target = this.punch[i].getArray();
					}
					else {
						target = this.rest[i].getArray();
					}
				}
				
				this.gloveTransform[i] = this.approach(this.gloveTransform[i], target, div);
			}
			
			// sin cycles 0 to 59, so the glove bob completes one full turn every 60 frames.
			this.sin = ++this.sin % 60;
			this.intensity = Calc.approachDiv(this.intensity, 0, 5);
			this.shake = new V3D(Calc.rangedRandom(this.intensity), Calc.rangedRandom(this.intensity), Calc.rangedRandom(this.intensity));
		}

		MatrixStack mv = BogusCore.egl.modelviewMatrix();

		if (!this.bailing) {
			mv.push();
			BogusCore.egl.setCullFaceEnabled(false);
			{
				// A clone is transposed before multiplying, so the stored transform keeps its
				// layout.
				float[] transformArray = this.transform.getArray().clone();
				MatrixStack.transpose4x4f(transformArray);
				
				// The box sits 20 below and 5 forward, plus shake, and is shifted by -3 on z while
				// boxZAdd is -1.
				mv.translated(
						this.shake.x(),
						this.shake.y() - 20,
						this.shake.z() + 5 + 3 * this.boxZAdd
						);
				mv.mult(transformArray);
			}
			
			if (this.box != null) this.box.render(true);
			
			if (this.prize != null) {
				mv.push();
				mv.translated(-0.5, 0, 0);
				mv.rotatef(1.5f, 0, 1, 0);
				mv.rotatef(this.prizeZRot, 0, 0, 1);
				mv.scalef(0.4f, 0.4f, 0.4f);
				this.prize.render();
				mv.pop();
			}
			
			mv.pop();
		}
		
		BogusCore.egl.setCullFaceEnabled(true);
		// j offsets the phase so the two gloves bob out of step; swapping the cull face after each
		// glove matches the mirrored left glove's reversed winding.
		for (int i = 0; i < 2; i++) {
		    final int j = i * 2;
	        mv.push();
	        mv.translated(
	        		Calc.fastSin((j + this.sin) / 30f * 3.1415927f) * 0.01, 
	        		Calc.fastCos((j - this.sin) / 30f * 3.1415927f) * 0.01,
	        		Calc.fastSin((this.sin - j) / 30f * 3.1415927f) * 0.01
	        		);
	        mv.mult(this.gloveTransform[i]);
	        Mail.me.boxingGlove.render();
	        mv.pop();
	        BogusCore.egl.swapCullFace();
		}
		
		// Saves GL state and both matrices, then switches to an 864 by 486 orthographic space with
		// a top-left origin for the HUD; all of it is restored at the end of render.
		BogusCore.egl.pushAttribs(-1);
		
		mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		BogusCore.egl.projectionMatrix().push();
		Rectangle r = BogusCore.egl.getViewport();
		BogusCore.egl.resetAttribs(-1);
		BogusCore.egl.setViewport(r);
		mv.identity();
		BogusCore.egl.projectionMatrix().identity();
		BogusCore.egl.projectionMatrix().ortho(0, 864, 486, 0, -1, 1);
		
		if (!this.bailing) {
			if (this.getReady <= 0) {
				mv.push();
				mv.translated(76, 80, 0);
				mv.rotatef(0.15f, 0, 0, 1);
				mv.translated(0, bounce.y(0), 0);
				this.pig.render(0, 0, 0, 0.4f, 0.4f, 0, ColorF.WHITE);
				mv.pop();
			}
			
			// ready is nonzero only during the first 20 get-ready steps: at getReady 60 it is 20,
			// shifting the banner 160 pixels left, and it reaches 0 at getReady 40.
			final float ready = Math.max(0, this.getReady - 40);

			Mail.me.bebas.setOffsetProducer(Mail.me.wiggle);
			
			text(this.getReady > 0 ? "Get Ready..." : this.policeComing, 10 - (ready * 8), 3, Compass.NORTHWEST, ColorF.RED, ColorF.BLACK, 2);
			
			Mail.me.bebas.setOffsetProducer(Mail.me.shake);
			mv.push();
			mv.translated(150 - (ready * 7), 54, 0);
			mv.scalef(1.5f, 1.5f, 1);

			// 30 steps make one displayed second, and the fraction is the remainder times 33; for
			// remainingTime 300, sec is 10 and milli 0 is padded to "000", giving "10.000".
			final int sec = this.remainingTime / 30;
			final int milli = (this.remainingTime % 30) * 33;
			String millisText = milli + ""; while (millisText.length() < 3) millisText = millisText + "0";
			
			text((sec < 10 ? "0" + sec : sec) + "." + millisText, 0, 0, Compass.NORTHWEST, ColorF.RED, ColorF.BLACK, 2);

			mv.pop();
		}
		Mail.me.bebas.setOffsetProducer(Mail.me.wiggle);
		
		mv.push();
		mv.translated(768, 60, 0);
		mv.rotatef(-0.15f, 0, 0, 1);
		mv.translated(0, bounce.y(1), 0);
		{
			final float dassScale = 0.4f * this.dassCountScale;
			this.doggMeter.render(0, 0, 0, 1.07068f * dassScale, dassScale, 0, ColorF.WHITE);
		}
		mv.pop();

		mv.push();
		mv.translated(768, 120, 0);
		mv.scalef(this.dassCountScale, this.dassCountScale, 1);
		// 20 is the displayed package goal.
		text(Mail.me.foundPackages + " of " + 20, 0, 0, Compass.CENTER, BoguShop.DASSDOGG, ColorF.BLACK, 2);
		mv.pop();

		if (this.bailAlert) {
			// The bail widget is drawn once bailing has begun; before that, the pulsing prompt
			// slides up from below instead.
			if (this.bail.lastBailing || this.bailing) this.bail.render();

			if (!this.bail.lastBailing && !this.bailing) {
				Mail.me.bebas.setOffsetProducer(null);
				mv.push();
				mv.translated(432, 440 + this.bailY, 0);
				// The pulse factor stays between about 0.9875 and 1.0125 as Mail.me.sine runs
				// through each block of 10.
				float mult = 1 + Calc.fastCos((Mail.me.sine % 10 / 10f) * 3.1415927f) * 0.0125f;
				mv.scalef(1.4f * mult, 1.2f * mult, 1);
				text("HOLD B TO BAIL WHEN READY!!!", 0, 0, Compass.CENTER, ColorF.YELLOW, ColorF.BLACK, 2);
				mv.pop();
			}
		}
		
		// The drip is drawn twice with alpha dripped / 150: an additive copy offset by 8 pixels,
		// then a normal copy.
		if (this.dripped > 0) {
			BogusCore.egl.setColor(new ColorF(ColorF.WHITE, (float)this.dripped / this.drippedMax));
			BogusCore.egl.setBlendMode(BlendMode.ADD);
			this.drip.render(0, 8, 8, this.dripScale, this.dripScale, 0);
			BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
			this.drip.render(0, 0, 0, this.dripScale, this.dripScale, 0);
		}
		
		// Police lights fade in with the cube of the elapsed fraction: 0.125 at half time and 1
		// when time runs out.
		final float alpha = (float)Math.pow(1 - ((float)this.remainingTime / this.initialTime), 3);
		final ColorF red = new ColorF(ColorF.RED, alpha), blue = new ColorF(ColorF.BLUE, alpha);
		
		// Four lights circle two centres at x 200 and 664, turning with prizeZRot in opposite
		// directions.
		BogusCore.egl.setBlendMode(BlendMode.ADD);
		{
			light.render(0, 200 + Calc.dirX(100, this.prizeZRot), 243 + Calc.dirY(100, this.prizeZRot), 2, 2, 0, red);
			light.render(0, 200 + Calc.dirY(100, this.prizeZRot), 243 + Calc.dirX(100, this.prizeZRot), 2, 2, 0, blue);
			light.render(0, 664 + Calc.dirX(100, -this.prizeZRot), 243 + Calc.dirY(100, -this.prizeZRot), 2, 2, 0, blue);
			light.render(0, 664 + Calc.dirY(100, -this.prizeZRot), 243 + Calc.dirX(100, -this.prizeZRot), 2, 2, 0, red);
		}
		
		if (this.displayable != null) this.displayable.render();
		
		BogusCore.egl.popAttribs();
		BogusCore.egl.projectionMatrix().pop();
		mv.pop();
	}
	
	/**
	 * Draws s twice: first shifted by offset in back as a shadow, then at the original spot in
	 * front; the modelview translations cancel out, and the font is left set to front.
	 */
	public static void text(final TTFFontRenderer font, final String s, final float x, final float y, final Compass origin, final ColorF front, final ColorF back, final float offset) {
		BogusCore.egl.modelviewMatrix().translated(offset, offset, 0);
		font.setColor(back);
		for (int i = 0; i < 2; i++) {
			font.render(BogusCore.egl, s, x, y, origin);
			if (i == 0) {
				BogusCore.egl.modelviewMatrix().translated(-offset, -offset, 0);
				font.setColor(front);
			}
		}
	}
	
	public static void text(final String s, final float x, final float y, final Compass origin, final ColorF front, final ColorF back, final float offset) {
		Punch.text(Mail.me.bebas, s, x, y, origin, front, back, offset);
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
		this.mouseMoved(e);
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
	    if (!Mail.me.isPaused()) {
	        // Cursor offset from the panel centre; because the cursor is recentred after each
	        // event, each event carries only the latest movement.
	        final int w = Math.max(1,  BogusCore.panel.getWidth()) / 2, h = Math.max(1,  BogusCore.panel.getHeight()) / 2;
		    final float dx = e.getX() - w, dy = e.getY() - h;
		    float len = (float)Calc.dist(dx, dy);
		    // Rotates about an axis perpendicular to the motion by len / 220; a 110-pixel move to
		    // the right gives 0.5 about the z axis.
		    if (len > 0) this.transform.rotatef(len / 220f, dy / len, 0, dx / len);
		    Fenlanix.centerMouse(this.robot);
	    }
	}
	
	/**
	 * Each box gets a fresh transform scaled by 5 and pre-rotated by its startAxis (y about z,
	 * then x about y), discarding the previous box's mouse rotation; a null box leaves just the
	 * scale.
	 */
	private void setBox(final Box newBox) {
		this.boxZAdd = -1;
		this.transform = new MatrixStack(1, "BAWX");
		this.transform.scalef(5, 5, 5);
		if (newBox != null) {
			this.transform.rotatef(newBox.startAxis.y(), 0, 0, 1);
			this.transform.rotatef(newBox.startAxis.x(), 0, 1, 0);
		}
		this.box = newBox;
	}

}
