/*
 * Follower that trails the player at a radius of 48 times its id, easing toward Hug.me.getBogus()
 * only while outside that radius. It draws at a separately smoothed position that lags the logical
 * one. kill() makes it shrink out and destroy itself. rememberDistance and forceUpdate let the
 * player carry it across a wrap jump.
 */
package mini.hug;

import fenlanix.deprecated.Entity;

import java.awt.Point;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Heart extends Entity {

	public static final double DISTANCE = 48;
	private Shake s = Hug.me.shake();
	private final int id;
	private double distX, distY, ddistX, ddistY;
	private double drawX, drawY;
	private double in;
	private boolean kill = false;
	
	public Heart(double x, double y, int id) {
		super(x,y);
		this.id = id;
		setDepth(600-(int)y);
		drawX = x;
		drawY = y;
		in = 0;
	}
	
	public void kill() {
		kill = true;
	}
	
	public void step() {
		Point p = Hug.me.getBogus();
		double a = x, b = y;
		// Moves only while farther than the radius, and undoes any move that would cross inside
		// it, so the heart stops at or outside its ring. For example, id 2 holds back at 96.
		if(p.distance(x,y) >= Heart.DISTANCE*id) {
			x = Calc.approachDiv(x, p.x, 8+id);
			y = Calc.approachDiv(y, p.y, 8+id);
			if(p.distance(x,y) < Heart.DISTANCE*id) {
				x = a;
				y = b;
			}
		}
		drawX = Calc.approachDiv(drawX,x,8);
		drawY = Calc.approachDiv(drawY,y,8);
		setDepth(600-(int)y);
		if(!kill)
			in = Calc.approachDiv(in,1,6);
		else {
			in -= 0.018+(3-id)*0.008;
			if(in <= 0)
				destroy();
		}
	}
	
	public void rememberDistance() {
		Point p = Hug.me.getBogus();
		distX = x - p.x;
		distY = y - p.y;
		ddistX = drawX - p.x;
		ddistY = drawY - p.y;
	}
	
	/**
	 * Reapplies the saved offsets after the player's position jumps, so the trail and its eased
	 * draw position move with it.
	 */
	public void forceUpdate() {
		Point p = Hug.me.getBogus();
		x = p.x + distX;
		y = p.y + distY;
		drawX = p.x + ddistX;
		drawY = p.y + ddistY;
	}
	
	public void render() {
		// in scales the heart and lifts it by up to 22 units as it appears.
		Hug.me.HEART.render(0,drawX + s.x,drawY + s.y - 22*in,(float) (0.35*in),(float) (0.35*in),(float) (s.z/5.0),ColorF.WHITE);
	}
	
}
