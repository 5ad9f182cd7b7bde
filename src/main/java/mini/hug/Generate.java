/*
 * Generation screen that advances progress by 0.0075 per step while not paused, and spawns
 * flowers, characters and preview messages as progress passes thresholds. When progress reaches 1
 * it calls Hug.me.addBogus() and removes itself. Alarm 0 toggles a wait state at random intervals
 * that pauses progress. All thresholds go through canGenerate, which shares the previous field.
 * Render draws the two newest messages, a progress bar and a pie chart whose weights drift
 * whenever a flower point is accepted.
 */
package mini.hug;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Point;
import java.util.ArrayList;

import owg.util.Calc;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;

public class Generate extends Entity {
	
	private final ArrayList<Point> list = new ArrayList<Point>();
	/**
	 * Pie chart weights that canPlace jitters on each accepted point, floored at 0.
	 */
	private float[] values = { 69, 420, 169, 75 };
	private ColorF[] colors = { ColorF.BOGUSBLUE, ColorF.GRAY, ColorF.ORANGE, ColorF.MAGENTA };
	/**
	 * progress runs from 0 to 1, and previous holds the progress at the last threshold that fired.
	 */
	private double previous, progress;
	private boolean wait;
	private int messaged;
	private final Messageable[] messageables = craft("bogus","birgus","borgus","flower","heart","hug","lightning","scorch","speech");
	private ArrayList<Message> messageList = new ArrayList<Message>();
	private final Sprite circle = new Sprite("circle");
	private final Sprite message = new Sprite("message");
	private int grow = 1;
	
	public Generate() {
		super(432,243,1);
		sprite = new Sprite("generate");
		previous = 0;
		progress = 0;
		messaged = 0;
		alarm[0] = 25+(int) Calc.random(90);
		setDepth(-100);
	}
	
	private Messageable[] craft(String...s) {
		Messageable[] out = new Messageable[s.length];
		for(int i = 0; i < s.length; i += 1) out[i] = new Messageable(new Sprite(s[i]));
		return out;
	}
	
	private class Messageable {
		
		private final Sprite sprite;
		private final float scale;
		private final double animationMultiplier;
		
		public Messageable(Sprite s) {
			sprite = s;
			Tex t = s.texture;
			// Scales so the longer side of the texture draws at 100 units.
			scale = (float) (100D/Math.max(t.height,t.width));
			animationMultiplier = 16 + Calc.random(32D);
		}
		
		public void render(double x, double y, Shake s) {
			Generate.this.message.render(0,x+s.x,y+s.y,0.5F,0.5F,(float) (s.z/16D),ColorF.WHITE);
			// The frame follows progress times a per-instance multiplier of 16 to 48, so each
			// preview animates at its own rate.
			sprite.render((progress * animationMultiplier)%sprite.length,x+s.x,y+s.y,scale,scale,(float) (s.z/16D),ColorF.WHITE);
		}
		
	}
	
	private class Message {
		
		private final Messageable message;
		private double x, y;
		
		public Message(Messageable m) {
			// x and y start at 0, so the loop runs at least once. It rerolls while the point is
			// inside the top-left region x < 400 and y < 260, within a range of x 125 to 739 and y
			// 85 to 401.
			while(x < 400 && y < 260) {
				x = 125 + Calc.random(614D);
				y = 85 + Calc.random(316D);
			}
			message = m;
		}
		
		public void render(Shake s) {
			message.render(x,y,s);
		}
	}
	
	public void alarmEvent(int i) {
		wait = !wait;
		alarm[0] = 25+(int) Calc.random(90);
		// Paused intervals are 1.3 times longer, so a roll of 100 becomes 130.
		if(wait) alarm[0] *= 1.3;
	}
	
	public void step() {
		if(!wait) {
			Sound.playPitched("progress");
			progress += 0.0075;
			// Message thresholds are 0.0069 + 0.08*(messaged+1). The first fires at about 0.087
			// and the ninth and last at about 0.727.
			if(canGenerate(0.00694235+(1+messaged)*0.08)) if(messaged < messageables.length) {
				messageList.add(new Message(messageables[messaged]));
				// Keeps only the two newest previews.
				if(messageList.size() > 2) messageList.remove(0);
				messaged++;
			}
			// Each call adds one character once previous has reached need and fewer than id exist.
			// Because it reads previous rather than progress, it reacts only after some
			// canGenerate call has recorded a progress at or past need.
			borgus(0.4,1);
			borgus(0.45,2);
			borgus(0.55,3);
			borgus(0.576,4);
			borgus(0.6,5);
			borgus(0.65,6);
			borgus(0.78,7);
			borgus(0.9,8);
			if(Hug.me.ROUND == 0) {
				secretBorgus(0.92,112,-400);
				secretBorgus(0.94,432,-400);
				secretBorgus(0.96,752,-400);
			}
			generateFlower(0.01);
			generateFlower(0.05);
			generateFlower(0.09);
			generateFlower(0.12);
			generateFlower(0.16);
			generateFlower(0.165);
			generateFlower(0.17);
			generateFlower(0.22);
			generateFlower(0.35);
			generateFlower(0.55);
			generateFlower(0.7);
			generateFlower(0.88);
			generateFlower(0.99);
			generateFlower(0.3);
			generateFlower(0.5);
			generateFlower(0.7);
			generateFlower(0.9);
			generateFlower(0.11);
			generateFlower(0.21);
			generateFlower(0.41);
			generateFlower(0.65);
			generateFlower(0.35);
			generateFlower(0.27);
			// Builds a sweep of thresholds: each adds 0.011 and then grows by 0.11%, with 0.00123
			// subtracted past 0.5. For example, 0.01 becomes about 0.0210.
			double i = 0.01;
			while(i < 1) {
				generateFlower(i);
				i = i+0.011;
				i = i * 1.0011;
				if(i > 0.5) i = i - 0.00123;
			}
			// Clamps progress at 1 so the last bar frame holds before removal.
			if(progress >= 1) {
				Hug.me.addBogus();
				progress = 1;
				destroy();
			}
		}
		alarmStep();
	}
	
	public void secretBorgus(double need, double x, double y) {
		if(canGenerate(need))
			Hug.me.addSecretBorgus(x,y);
	}
	
	public void borgus(double need, int id) {
		if(previous >= need && Hug.me.borgus.size() < id)
			Hug.me.addBorgus();
	}
	
	public void generateFlower(double need) {
		if(canGenerate(need)) {
			new Flower(generatePoint());
			Sound.playPitched("grow"+grow);
			grow++;
			if(grow > 3) grow = 1;
		}
	}
	
	public Point generatePoint() {
		Point p = null;
		// Rejection-samples a point around (432,243) until canPlace accepts it. The horizontal
		// radius is 100 to 450 and the vertical radius 100 to 415.
		while(p == null || !canPlace(p)) {
			double dir = Calc.random(360);
			double dist = Calc.random(350);
			// dir is in degrees; the factor converts it to radians
			p = new Point(
				432+(int)Calc.dirX(100+dist,dir*0.01745329238474369),
				243+(int)Calc.dirY(100+dist*0.9,dir*0.01745329238474369));
		}
		// Stored so later points keep their spacing from this one.
		list.add(p);
		return p;
	}
	
	/**
	 * Rejects a point within 42 of any earlier flower. Accepting a point also jitters the pie
	 * weights as a side effect.
	 */
	public boolean canPlace(Point p) {
		for(Point q : list)
			if(q.distance(p) < 42)
				return false;
		for(int i = 0; i < 4; i++) {
			// Each weight eases toward itself plus up to 35 of noise, scaled by a factor within
			// 30% either way.
			values[i] = (float) Math.max(0,Calc.approachDiv(values[i],(values[i] + Calc.rangedRandom(35))*(1+Calc.rangedRandom(0.3)),4));
		}
			
		return true;
	}
	
	/**
	 * A firing sets previous to the current progress, so only the first matching call in a step
	 * fires. Any other threshold crossed in the same step then fails previous < need from then on.
	 */
	public boolean canGenerate(double need) {
		if(previous < need && progress >= need) {
			previous = progress;
			return true;
		} else
			return false;
	}
	
	public void render() {
		int i = 0;
		for(Message m : messageList) {
			// Message i uses shake s[2+i], so with at most two messages that is s[2] and s[3].
			m.render(Hug.me.s[2+i]);
			i++;
		}
		sprite.render(0,x+Hug.me.s[0].x,y+Hug.me.s[0].y,0.5F,0.5F,(float) (Hug.me.s[0].z/16D),ColorF.WHITE);
		// Frame 1 + 4.99*progress reaches 5.99 at progress 1, which keeps it below frame 6.
		sprite.render(1+(5-0.01)*progress,x+Hug.me.s[0].x,y+Hug.me.s[0].y,0.5F,0.5F,(float) (Hug.me.s[0].z/16D),ColorF.WHITE);
		circle.render(0,150+Hug.me.s[1].x,150+Hug.me.s[1].y,0.416F,0.416F,(float) (Hug.me.s[1].z/20D),ColorF.WHITE);
		// The pie chart draws untextured with multiply blending, and blending is then reset to
		// NORMAL_PRE.
		BogusCore.egl.disableTexture();
		BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
		Shape.drawPieChart((float) (150+Hug.me.s[1].x),(float) (150+Hug.me.s[1].y),90,30,(float) (Hug.me.s[1].z/20D),values,colors);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	}
}
