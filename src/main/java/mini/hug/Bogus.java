/*
 * Player character moved by the arrow keys, with speed capped at 3, that wraps across a 2592 by
 * 1458 field and carries its trailing Heart entities along. The public flags ACTUALLYHUGGING, DEAD
 * and FCK freeze input. PUNISHED, ACTUALLYHUGGING and HONESTLY switch or hide the sprite. At SCORE
 * 3, movement drains a transform budget that bends Hug.me pitch and gain. When that budget
 * empties, the hearts are killed and alarms 1 and 2 run a quivering fade that ends with exhaust
 * puffs, an Understanding and this entity's removal.
 */
package mini.hug;

import audio.Audio;
import audio.Clip;

import bogus.userInput.Input;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

public class Bogus extends Entity {
	
	private final Sprite HUG = new Sprite("hug");
	private final Sprite PUNISH = new Sprite("scorch");
	private final Shake s = Hug.me.shake();
	private double image;
	private float in = 0F;
	private int lastWalk = 0;
	public final Clip step = Audio.getClip("steploop");
	private double walkimg;
	public int hug = 0;
	public boolean ACTUALLYHUGGING = false;
	public boolean DEAD = false;
	public boolean PUNISHED = false;
	public boolean HONESTLY = false;
	public boolean FCK = false;
	public double addX = 0;
	private ArrayList<Heart> hearts = new ArrayList<Heart>();
	private double transform = 100;
	private double gain = 0.5;
	private final double initialTransform = transform;
	
	/**
	 * Only this form plays the spawn sound, and it passes 3 alarm slots because alarm[0] to
	 * alarm[2] are all used.
	 */
	public Bogus(double x, double y) {
		this(x,y,3);
		Sound.playPitched("bogus");
	}
	
	public Bogus(double x, double y, int alarm) {
		super(x, y, alarm);
		sprite = new Sprite("bogus");
		sprite.setOrigin(Compass.SOUTH);
		HUG.setOrigin(Compass.SOUTH);
		PUNISH.setOrigin(Compass.SOUTH);
		image = 0;
		// Seeds the idle animation and arms alarm 0 at once instead of waiting for a first firing.
		alarmEvent(0);
		setDepth(600-(int)y);
	}
	
	public void alarmEvent(int i) {
		if(i == 0) {
			imageSingle = (float) Calc.random(2);
			imageSpeed = (float) Calc.rangedRandom(0.125);
			// Rearms itself every 1 to 20 steps, so the idle flicker lasts for the whole lifetime.
			alarm[0] = 1 + (int) Calc.random(20);
		} else if(i == 1) {
			// The field starts at 0.5 and loses 0.05 per firing, so the sound reaches zero after
			// ten firings, which is 30 steps.
			gain = Math.max(0,gain - 0.05);
			Hug.me.gain(gain);
			Sound.playPitched("quiver",0.25);
			// Toggling between 1 and -1 shifts the sprite a pixel sideways every 3 steps, giving
			// the quiver.
			addX *= -1;
			alarm[1] = 3;
		} else if(i == 2) {
			Sound.playPitched("birgus",0.001);
			for(int j = 0; j < 8; j += 1)
				new Exhaust(x,y,j*45,5);
			new Understanding(xscale);
			// Setting this makes the next step destroy the entity instead of running normal logic.
			HONESTLY = true;
			if(Hug.me.ROUND == 0)
				HugSpawner.secret.award();
			return;
		}
	}
	
	/**
	 * Each hug raises SCORE and adds a Heart whose id is the new score, so the first heart trails
	 * closest.
	 */
	public void heart() {
		Sound.playPitched("bg1");
		Hug.me.SCORE++;
		hearts.add(new Heart(x+47,y,Hug.me.SCORE));
	}
	
	public void destroy() {
		// Only drops the references here; the Heart entities themselves are not killed.
		hearts.clear();
		super.destroy();
	}
	
	public void step() {
		if(!HONESTLY) {
			in = Calc.approachDiv(in,1,4);
			int up = 0, walk = 0;
			// While hugging, dead or in the FCK sequence, input is ignored and both speeds decay
			// toward zero.
			if(!ACTUALLYHUGGING && !DEAD && !FCK) {
				if(Input.checkKey(KeyEvent.VK_LEFT)) {
					xscale = -1;
					// Each held key adds 0.5 per step up to 4, but the combined speed is clamped
					// to 3 further down.
					hspeed = Math.max(-4,hspeed - 0.5);
					walk = 1;
				} else if(Input.checkKey(KeyEvent.VK_RIGHT)) {
					xscale = 1;
					hspeed = Math.min(4,hspeed + 0.5);
					walk = 1;
				} else {
					hspeed = Calc.approachDiv(hspeed,0,2);
				}
				if(Input.checkKey(KeyEvent.VK_UP)) {
					vspeed = Math.max(-4,vspeed - 0.5);
					up = 1;
					walk = 1;
				} else if(Input.checkKey(KeyEvent.VK_DOWN)) {
					vspeed = Math.min(4,vspeed + 0.5);
					walk = 1;
				} else {
					vspeed = Calc.approachDiv(vspeed,0,2);
				}
			} else {
				hspeed = Calc.approachDiv(hspeed,0,2);
				vspeed = Calc.approachDiv(vspeed,0,2);
			}
			// Starts the footstep loop only on the step walking begins and stops it only when
			// walking ends, so play() is not retriggered every frame.
			if(walk == 1 && lastWalk == 0) {
				step.setLooping(true);
				step.play();
			} else if(walk == 0 && lastWalk == 1) {
				step.stop();
			}
			lastWalk = walk;
			if(getSpeed() > 3) setSpeed(3);
			double spd = getSpeed();
			// Each moving step spends its speed from transform. Starting at 100 and moving at full
			// speed 3, it empties in 34 steps, while pitch rises from 1 toward 2 and gain falls
			// from 1 toward 0.5.
			if(Hug.me.SCORE == 3 && spd > 0 && !FCK) {
				step.stop();
				transform = Math.max(0,transform - spd);
				Hug.me.pitch(2 - transform/initialTransform);
				Hug.me.gain(0.5 + 0.5*(transform/initialTransform));
				// The max(0,...) clamp makes an exact 0 reachable, and FCK then blocks this block
				// from running again.
				if(transform == 0) {
					for(Heart h : hearts) h.kill();
					hearts.clear();
					addX = 1;
					alarm[1] = 3;
					alarm[2] = 120;
					FCK = true;
				}
			}
			x = x + hspeed;
			y = y + vspeed;
			// Offsets are recorded against the moved but unwrapped position, so if wrapping jumps
			// the position, forceUpdate can move the followers by the same amount.
			Hug.me.rememberDistance();
			for(Heart h : hearts) h.rememberDistance();
			double a = x, b = y;
			// Example of the wrap: x of 1730 becomes -862, and y past 972 jumps back 1458.
			if(x > 1728)
				x -= 2592;
			else if(x < -864)
				x += 2592;
			if(y > 972)
				y -= 1458;
			else if(y < -486)
				y += 1458;
			if(a != x || b != y) {
				Hug.me.forceUpdate();
				for(Heart h : hearts) h.forceUpdate();
			}
			imageSingle += imageSpeed;
			// Idle frames come from the random imageSingle, while walking cycles walkimg at 0.1
			// per step. Walking adds 2 and moving up adds 8 more, so walking up with walkimg 1.3
			// gives frame 11.3.
			if(walk == 0) {
				image = Math.abs(imageSingle) % 2;
				walkimg = 0;
			} else {
				image = walkimg % 2;
				walkimg += 0.1;
			}
			image += up*8+walk*2;
			// Uses the same depth formula as Borgus and Heart, so they sort together by y.
			setDepth(600-(int)y);
			// hug is cleared every step, and render shifts the frame by hug*4.
			hug = 0;
		} else {
			destroy();
		}
		alarmStep();
	}
	
	/**
	 * PUNISHED wins over hugging. The normal sprite is stretched by in (2*in wide, 4/3*in tall) as
	 * it appears, and is offset by addX during the quiver.
	 */
	public void render() {
		if(!HONESTLY) {
			if(PUNISHED)
				PUNISH.render(Math.abs(imageSingle)%2,x + s.x,y + s.y,0.25F,0.25F,(float) (s.z/12.0),ColorF.WHITE);
			else if(!ACTUALLYHUGGING)
				sprite.render(image + hug*4,x + s.x + addX,y + s.y,xscale*0.25F*in*2,0.25F*in*(4F/3F),(float) (s.z/10.0),ColorF.WHITE);
			else
				HUG.render(0,x + s.x,y + s.y,0.25F,0.25F,(float) (s.z/12.0),ColorF.WHITE);
		}
	}

}
