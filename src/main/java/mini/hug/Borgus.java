/*
 * Character that shows a speech bubble with text frame message while speak is set. Because step
 * clears speak, it must be set again each frame to stay visible. In hug(), message below 3 locks
 * the player into a 60-step hug that ends with a heart, a Birgus and this entity's removal.
 * Message 3 or more marks the player DEAD and summons Lightning after 90 steps. speakMask and
 * hugMask are ellipses centred on the spawn point.
 */
package mini.hug;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;

import java.awt.geom.Ellipse2D;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Borgus extends Entity {
	
	private final Shake s = Hug.me.shake(), t = Hug.me.shake(), u = Hug.me.shake();
	public final Ellipse2D speakMask, hugMask;
	private float in = 0F;
	public int message;
	public boolean speak = false, prev = false, hug = false, fuk = false;
	
	public Borgus(double x, double y, int message) {
		super(x, y, 4);
		this.message = message;
		sprite = Hug.me.BORGUS;
		alarmEvent(0);
		// The odd widths and heights are the mask sizes in world units.
		speakMask = centerize(new Ellipse2D.Double(x,y,257.14285714285717,142.85714285714286));
		hugMask = centerize(new Ellipse2D.Double(x,y,117.85714285714286,39.285714285714285));
		setDepth(600-(int)y);
	}
	
	/**
	 * Returns an ellipse of the same size centred on the old corner: left is x - w/2 and top is (y
	 * + h/2) - h, which equals y - h/2. For example, a 100 by 40 ellipse at (0,0) becomes one at
	 * (-50,-20).
	 */
	public Ellipse2D centerize(Ellipse2D old) {
		return new Ellipse2D.Double(old.getX() - old.getWidth()/2D,old.getCenterY() - old.getHeight(),old.getWidth(),old.getHeight());
	}
	
	public void hug() {
		// In both outcomes the player's footstep loop and motion stop first.
		Hug.me.bogus.step.stop();
		Hug.me.bogus.hspeed = 0;
		Hug.me.bogus.vspeed = 0;
		if(message < 3) {
			Bogus b = Hug.me.bogus;
			// Puts the player 47 to the left, matching the +47 offset where Bogus.heart spawns its
			// Heart.
			b.x = x - 47;
			b.y = y;
			b.ACTUALLYHUGGING = true;
			hug = true;
			Sound.playPitched("hug");
			alarm[1] = 60;
		} else {
			Sound.playPitched("youarebad",0.254);
			Hug.me.pitch(0.1);
			Hug.me.bogus.DEAD = true;
			fuk = true;
			alarm[2] = 90;
		}
	}
	
	public void alarmEvent(int i) {
		if(i == 0) {
			imageSingle = (float) Calc.random(2);
			imageSpeed = (float) Calc.rangedRandom(0.125);
			// Idle flicker rearms every 1 to 60 steps for as long as the entity lives.
			alarm[0] = 1 + (int) Calc.random(60);
		} else if(i == 1) {
			Bogus b = Hug.me.bogus;
			b.heart();
			b.ACTUALLYHUGGING = false;
			// Removed from Hug.me.borgus before destroy, so the list no longer counts this entity.
			Hug.me.borgus.remove(this);
			new Birgus(x+12,y-82);
			destroy();
		} else if(i == 2) {
			new Lightning();
		}
	}
	
	public void step() {
		speak = false;
		in = Calc.approachDiv(in,1,4);
		imageSingle += imageSpeed;
		alarmStep(); 
	}
	
	public void render() {
		// prev keeps the previous frame's speak value, read before this frame draws.
		prev = speak;
		if(!hug) {
			int img = 0;
			if(speak) img++;
			sprite.render(img,x + s.x,y + s.y,xscale*0.25F*in,0.25F*in,(float) (s.z/10.0),ColorF.WHITE);
			// The copies at plus and minus 1458 match the player's vertical wrap period, so the
			// character appears across the seam.
			sprite.render(img,x + s.x,y + s.y + 1458,xscale*0.25F*in,0.25F*in,(float) (s.z/10.0),ColorF.WHITE);
			sprite.render(img,x + s.x,y + s.y - 1458,xscale*0.25F*in,0.25F*in,(float) (s.z/10.0),ColorF.WHITE);
			if(speak) {
				Hug.me.SPEECH.render(Math.abs((imageSingle+3)*1.05)%2,x + t.x,y + t.y - 172.85714285714286,xscale*0.25F*in,0.25F*in,(float) (t.z/18.0),ColorF.WHITE);
				Hug.me.TEXT.render(message,x + u.x,y + u.y - 190,xscale*0.25F*in,0.25F*in,(float) (u.z/8.0),ColorF.WHITE);
			}
		}
	}

}
