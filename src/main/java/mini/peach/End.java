/*
 * Plays the ending scene: the end sprite's frames sway with per-frame shake, a framed picture
 * slides down from above while its second layer fades in, and a Phone is created later. The alarms
 * set in the constructor order these beats, and the medal is awarded on construction.
 */
package mini.peach;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

public class End extends Entity {
	private static final float xsc =.45f, ysc=.45f;
	private double a =0;
	private final Shake[] s;
	private final float frameScale = .4f, frameToY = -10f;
	private double frameY = -466;
	private double flowerAlpha = 0;
	private final Sprite borgusDied = new Sprite("borgusdied");
	private boolean down = false;
	private boolean fadeIn = false;
	private float[] mult = { 1, 1, 1, 1, 1, 0 };

	public End (){
		super(432, 243, 4);
		sprite = new Sprite("end");
		borgusDied.setOrigin(Compass.NORTH);
		s = Shake.shake(sprite.texture.length);
		Sound.play("end");
		alarm[0] = 120;
		alarm[1] = 600;
		alarm[2] = 750;
		// Alarm 3 fires 140 steps after alarm 0, so the rope sound plays while the frame is
		// descending.
		alarm[3] = alarm[0]+140;
		PeachSpawner.win.award();
		
	}
	public void alarmEvent(int i){
		if(i ==0){
			down = true;
		}else if(i ==1){
			Sound.play("borgus died");
			fadeIn = true;
		}else if(i ==2){
			new Phone(true);
		}else if(i ==3){
			Sound.play("rope");
		}
	}
	public void step() {
		a+=1;
		alarmStep();
		// The frame moves 1 per step from -466 to -10, so the descent takes 456 steps.
		if(down && frameY<frameToY){
			frameY+=1;
		}
		if(fadeIn && flowerAlpha<1){
			flowerAlpha+=.01f;
		}
		// The last entry of mult starts at 0 and eases toward 1, so frame 5 grows in while the
		// other frames keep full size.
		mult[mult.length-1] =Calc.approachDiv(mult[mult.length-1], 1, 40);
	}

	public void render() {
		sprite.render(0, x, y, xsc, ysc, 0, ColorF.WHITE);
		for (int i=0; i< s.length; i++)
			sprite.render(i,  x+Math.cos((a+i*13.8)*.02)*15+s[i].x, y+s[i].y, (xsc+(float)(Math.abs(Math.cos((a+i*12)*.02))*.01))*mult[i], ysc*mult[i], 0, ColorF.WHITE);
		float angle = (float)(Math.sin(a*.025)*.05);
		borgusDied.render(0, 180, frameY, frameScale, frameScale, angle, ColorF.WHITE);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		borgusDied.render(1, 180, frameY, frameScale, frameScale, angle, new ColorF(ColorF.WHITE, (float)flowerAlpha));
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	}
}
