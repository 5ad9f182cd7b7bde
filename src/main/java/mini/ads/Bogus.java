/*
 * Runs a short timed scene that ends once the shop screen is up. A sprite slides in, grows and
 * fades while a looping typing clip plays. Alarm 0 keeps flipping between two hand frames. Alarm 1
 * advances a phase counter that step reads to decide which motions apply. Phase 3 creates the
 * BoguShop, and phase 4 stops the clip and removes this entity.
 */
package mini.ads;

import audio.Audio;
import audio.Clip;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Bogus extends Entity {
	
	/**
	 * Screen area inside the 512x480 sprite image that the sprite's origin is centred on.
	 */
	private static final Rectangle MONITOR = new Rectangle(239, 165, 248, 135);
	
	/**
	 * Sprite frame index for the hands, toggled between 0 and 1.
	 */
	private int hand = 0;
	private final Clip type;
	
	/**
	 * Scene stage read by step, advanced only by alarm 1.
	 */
	private int phase = 0;
	private float alpha = 1;
	
	public Bogus() {
		super(600, 250, 3);
		sprite = new Sprite("bogus");
		// Origin is the monitor's centre as a fraction of the image: (239 + 124) / 512 and (165 +
		// 67.5) / 480, so scaling grows the picture around the monitor.
		sprite.setOrigin((MONITOR.x + MONITOR.width / 2f) / 512f, (MONITOR.y + MONITOR.height / 2f) / 480f);
		// Called directly so the first hand flip happens now and alarm 0 starts cycling.
		alarmEvent(0);
		setDepth(-1001);
		
		type = Audio.getClip("type");
		type.setPosition(null, 1);
		type.setLooping(true);
		type.play();
		
		// Phase 1 starts after 60 steps, then phases follow 20, 40 and 60 steps apart.
		alarm[1] = 60;
	}
	
	@Override
	public void alarmEvent(int index) {
		if (index == 0) {
			hand = hand == 0 ? 1 : 0;
			// Next flip comes 6 steps later plus a random whole amount from Calc.random(15).
			alarm[0] = 6 + (int) Calc.random(15);
		} else if (index == 1) {
			phase++;
			if (phase == 1) alarm[1] = 20;
			else if (phase == 2) alarm[1] = 40;
			else if (phase == 3) {
				Ads.me.shop = new BoguShop(Ads.me.currentJob);
				alarm[1] = 60;
			} else if (phase == 4) {
				Ads.me.shop.free();
				type.stop();
				destroy();
			}
		}
	}
	
	@Override
	public void step() {
		if (phase == 0) x = Calc.approachDiv(x, 432, 1000);
		if (phase >= 1) {
			x = Calc.approachDiv(x, 432, 25);
			y = Calc.approachDiv(y, 243, 25);
		}
		if (phase >= 2) xscale = (float) Calc.approachDiv(xscale, 3.7, 20);
		// Starting with phase 3, 60 steps of 0.017 take alpha from 1 to about -0.02, so the sprite
		// has faded out when phase 4 destroys it.
		if (phase >= 3) alpha -= 0.017;
		
		// Runs after the motion so a phase change made by an alarm takes effect on the next step.
		alarmStep();
	}
	
	@Override
	public void render() {
		ColorF color = new ColorF(ColorF.WHITE, alpha);
		sprite.render(hand, x, y, xscale, xscale, 0, color);
		// Frame 2 is drawn over the hand frame with the same transform and colour.
		sprite.render(2, x, y, xscale, xscale, 0, color);
	}
	
}
