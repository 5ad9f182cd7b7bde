/*
 * Runs a clickable money sprite that slides left and right along a fixed row, resting for a random
 * time at each end. step advances a countdown, starts the slide toward the opposite end, clamps at
 * the end, and refreshes the bounds and a visibility flag. moused and clicked respond only while
 * that flag is set, which is decided by whether an edge of the sprite lies within one of two
 * horizontal windows.
 */
package mini.reanimate;

import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sprite;

import java.awt.Point;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

public class Money extends ClickableRectangle{
	
	private final Point start = new Point(10,91),end = new Point(428,start.y);
	/**
	 * Each Point holds a pair of x bounds passed to Calc.isContained, not a position.
	 */
	private final Point[] visible = new Point[]{new Point(96,194),new Point(293,428)};
	
	private final int width = 86;
	private final int height = 64;

	private boolean isVisible;
	private int hsp;
	private int timer;
	
	private final Sprite sprite = new Sprite("money");
	
	public Money(int x1, int y1, int w, int h){
		super(x1,y1,w,h);
		sprite.setOrigin(Compass.NORTHWEST);
		isVisible = visible();
		hsp = 0;
		timer = 200;
	}
	public void step() {
		timer--;
		// The direction depends only on whether x1 is exactly at start.x: there it moves right by
		// 8, anywhere else it moves left.
		if (timer <= 0 && hsp == 0){
			if (x1 == start.x)
				hsp = 8;
			else
				hsp = -8;
		}
		// The end check runs before the move, so x1 can pass an end by up to 7 for one step; from
		// 10, 53 moves reach 434, and the next step clamps it to 428.
		if (hsp > 0 && x1 >= end.x){
			x1 = end.x;
			hsp = 0;
			timer = 60 + (int)Calc.random(240);
		}else if (hsp < 0 && x1 <= start.x){
			x1 = start.x;
			hsp = 0;
			timer = 60 + (int)Calc.random(240);
		}
		x1 += hsp;
		// The bounds use the fixed 86 by 64 size, not the w and h given to the constructor.
		x2 = x1 + width;
		y2 = y1 + height;
		isVisible = visible();
	}
	private boolean visible() {
		for (Point p : visible)
		if (containedBy(p))
			return true;
		return false;
	}
	private boolean containedBy(Point p) {
		if (Calc.isContained(x1+4,p.x,p.y) || Calc.isContained(x1+width-4,p.x,p.y))
			return true;
		return false;
	}
	public boolean moused() {
		if (isVisible)
			return super.moused();
		return false;
	}
	public boolean clicked() {
		if (isVisible)
			return super.clicked();
		return false;
	}
	public void render(Shake s) {
		float scale = 0.671875f;
		sprite.render(0,x1+s.x,y1+s.y,scale,scale,0,ColorF.WHITE);
	}
}
