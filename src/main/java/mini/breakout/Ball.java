/*
 * Moves the ball, leaves a fading trail, and resolves its collisions with walls, paddle and
 * bricks. Each step is split into two half-moves, and after each one subStep updates the trail and
 * probes the ball's top-left and bottom-right corners through test. test bounces off walls, hands
 * paddle contact to paddleBounce, and reflects off one nearby brick, killing it and passing its
 * letters to the paddle. Falling below y 490 calls the paddle's restart.
 */
package mini.breakout;

import audio.Audio;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Ball extends Entity {
	
	/**
	 * Centre distance at which a 64-pixel brick and the 16-pixel ball box can touch:
	 * half-diagonals 45.25 plus 11.31 plus 1, about 57.6.
	 */
	public static final double DIST = Math.sqrt(32*32*2) + Math.sqrt(8*8*2) + 1;
	private double scale;
	private ArrayList<Friend> friend = new ArrayList<Friend>();
	private ArrayList<Friend> kill = new ArrayList<Friend>();
	private final Paddle mom;
	private final double repeat = 2;
	/**
	 * Set after a paddle hit so the remaining half-move of the same step reports a collision at
	 * once; cleared at the start of each step.
	 */
	private boolean jesusH = false;

	@SuppressWarnings("deprecation")
	public Ball(Paddle mom, double x, double y) {
		super(x, y);
		sprite = new Sprite("ball");
		xscale = yscale = 32/60F;
		scale = 1;
		setDirSpeed(135 + 90 + Calc.random(90), 240/120F);
		this.mom = mom;
		mask = new Mask(sprite);
		setTag(2);
	}

	@Override
	public void step() {
		double xprev = x;
		double yprev = y;
		jesusH = false;
		
		for (int i = 0; i < repeat; i++) {
		
			x += hspeed/repeat;
			y += vspeed/repeat;
			subStep(xprev, yprev);
			scale = Calc.approachDiv(scale, 1, 12);
			
		}
		
		if (y > 520 - 30) {
			mom.restart();
		}
		
	}
	
	/**
	 * Returns true when the probe point hit something. Only the first brick found is handled,
	 * bricks in dont are skipped, and a hit brick is added to dont.
	 */
	public boolean test(ArrayList<Brick> dont, double x, double y, double xprev, double yprev, boolean test) {
		if (x <= 40 || x >= 824) {
			bounce(xprev, yprev);
			if (x < 40) {
				x = 40;
			} else if (x > 824) {
				x = 824;
			}
			hspeed *= -1;
			return true;
		} else if (y <= 40) {
			brickBounce(xprev, yprev);
			if (y < 40)  {
				y = 40;
			}
			return true;
		} else if (jesusH || (test && paddleBounce(xprev, yprev))) {
			return true;
		} else {
			ArrayList<Entity> e = Breakout.me.getEntitiesOfTag(3);
			ArrayList<Brick> brix = new ArrayList<Brick>();
			for (Entity f : e) {
				// Brick positions are top-left corners and the ball position is its centre; the
				// offsets compare centres.
				if (Calc.dist(this.x, this.y, f.x + 32, f.y + 32) < DIST)
					brix.add((Brick) f);
			}
			for (Brick b : dont) {
				brix.remove(b);
			}
			// A hit means the point lies in one of four 16-pixel bands along the brick's sides;
			// the band, checked up, down, left, right, sets the sign of the reflected speed.
			for (Brick b : brix) {
				Point me = new Point((int)x, (int)y);
				Rectangle l = new Rectangle((int)b.x - 16, (int)b.y, 	16, 64);
				Rectangle r = new Rectangle((int)b.x + 64, (int)b.y, 	16, 64);
				Rectangle u = new Rectangle((int)b.x,      (int)b.y - 16, 64, 16);
				Rectangle d = new Rectangle((int)b.x,      (int)b.y + 64, 64, 16);
				
				boolean iU = u.contains(me);
				boolean iD = d.contains(me);
				boolean iL = l.contains(me);
				boolean iR = r.contains(me);
				if (iU || iD || iL || iR) {
					if (iU) {
						vspeed = -Math.abs(vspeed);
					} else if (iD) {
						vspeed = Math.abs(vspeed);
					} else if (iL) {
						hspeed = -Math.abs(hspeed);
					} else if (iR) {
						hspeed = Math.abs(hspeed);
					}
					int[] p = b.kill();
					mom.receive(p);
					dont.add(b);
					bounce(xprev, yprev);
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean subStep(double xprev, double yprev) {
		friend.add(new Friend(x, y, scale));
		// Finished trail dots are collected in kill and removed after the loop, since removing
		// from friend while iterating it would throw ConcurrentModificationException.
		for (Friend f : friend) {
			f.step();
		}
		for (Friend f : kill) {
			friend.remove(f);
		}
		kill.clear();
		
		ArrayList<Brick> dont = new ArrayList<Brick>();
		
		// Only the top-left probe may hit the paddle; the bottom-right probe runs only when the
		// first found nothing.
		boolean necessary = !test(dont, x - 8, y - 8, xprev, yprev, true);
		if (necessary) {
			return test(dont, x + 8, y + 8, xprev, yprev, false);
		}

		return true;
	}
	
	public boolean paddleBounce(double xprev, double yprev) {
		// The paddle is treated as a 140 by 30 box centred on mom, with 16-pixel bands around it
		// tested against the ball's 16 by 16 box.
		if (vspeed >= 0 && mom.active() && mask.collidesWith(this, x, y, mom)) {
			Rectangle me = new Rectangle((int)x - 8, (int)y - 8, 	16, 16);
			Rectangle l  = new Rectangle((int)mom.x - 86, (int)mom.y - 15, 16, 30);
			Rectangle r  = new Rectangle((int)mom.x + 70, (int)mom.y - 15, 16, 30);
			Rectangle u  = new Rectangle((int)mom.x - 70, (int)mom.y - 31, 140, 16);
			Rectangle d  = new Rectangle((int)mom.x - 70, (int)mom.y + 15, 140, 16);
			boolean iL = l.intersects(me);
			boolean iR = r.intersects(me);
			boolean iU = u.intersects(me);
			boolean iD = d.intersects(me);
			if (iL || iR || iU || iD) {
				boolean h = iL || iR;
				boolean dont = false;
				if (h) {
					if (iL) {
						x = Math.max(40, mom.x-78);
						hspeed = -Math.abs(hspeed);
					} else {
						x = Math.min(824, mom.x+78);
						hspeed = Math.abs(hspeed);
					}
					dont = true;
				} else if (iD) {
					vspeed = Math.abs(vspeed);
					dont = true;
				}
				double v = vspeed;
				// tooLow means the ball centre is more than 12 below the paddle top; mom.bounce
				// gets true for anything other than a top hit while moving down, or when tooLow.
				boolean tooLow = y > mom.y-12;
				if (!iU || vspeed < 0)
					dont = true;
				mom.bounce(dont || tooLow);
				if (!iD && !tooLow && v >= 0) {
					bounce(xprev, yprev);
				}
				jesusH = true;
				return true;
			}
		}
		return false;
	}
	
	public void brickBounce(double xprev, double yprev) {
		bounce(xprev, yprev);
		// Negating the direction flips the vertical motion, e.g. 45 becomes 315 degrees.
		setDirection(360 - getDirection());
	}
	
	public void bounce(double xprev, double yprev) {
		// Each bounce adds 0.1 to speed and puts the ball back where the step began; the sound's
		// pitch rises with the length of mom.textId.
		setSpeed(getSpeed() + 0.1);
		x = xprev;
		y = yprev;
		scale = 1.5;
		Audio.getClip("bounce").setSpeed(null, 1 + mom.textId.length/10D + Calc.rangedRandom(0.1));
		Sound.play("bounce");
	}

	@Override
	public void render() {
		for (Friend f : friend) {
			f.render();
		}
	}
	
	private class Friend {
		private final double x, y;
		private double scale;

		public Friend(double x, double y, double scale) {
			this.x = x;
			this.y = y;
			this.scale = scale;
		}
		
		public void step() {
			// From scale 1 a trail dot shrinks to 0.971 after one step; it is dropped once at or
			// below 0.05.
			scale *= 0.975;
			scale -= 0.004;
			
			if (scale <= 0.05) {
				kill.add(this);
			}
		}
		
		public void render() {
			sprite.render(0, x, y, (float)scale, (float)scale, 0, ColorF.WHITE);
		}
	}



}
