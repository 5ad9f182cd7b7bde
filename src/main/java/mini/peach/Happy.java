/*
 * A short-lived sprite that flies from its spawn point toward (656,320). It shrinks by 5% per step
 * once within 12 units and removes itself within 1 unit.
 */
package mini.peach;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;

public class Happy extends Entity{
	private double spd = 10;
	public static final double toX =656, toY =320;
	public Happy(double x, double y){
		super(x, y);
		sprite = new Sprite("happy");
		xscale = .3f;
		yscale = xscale;
		setDepth(-50);
	}
	public void step(){
		x = Calc.approachDiv(x, toX, spd)+Calc.rangedRandom(.2);
		y = Calc.approachDiv(y, toY, spd)+Calc.rangedRandom(.2);
		spd = Calc.approachDiv(spd, 2, 5);
		double dist = Calc.dist(x, y, toX, toY);
		if(dist<12){
			xscale*=.95;
			yscale =xscale;
		}
		if(dist<1){
			destroy();
		}
	}
}
