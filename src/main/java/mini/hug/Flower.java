/*
 * Ground flower placed at a Point with a random frame from 0 to 2. It grows from zero width toward
 * a random target size of 0.25 to 0.45, which is stored in yscale.
 */
package mini.hug;

import fenlanix.deprecated.Entity;

import java.awt.Point;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Flower extends Entity {

	private Shake s = Hug.me.shake();
	
	public Flower(Point p) {
		super(p.x,p.y);
		sprite = Hug.me.FLOWER;
		imageSingle = (int) Calc.random(3);
		xscale = 0F;
		yscale = (float) (0.25+Calc.random(0.2));
		setDepth(9000);
	}
	
	@Override
	public void step() {
		// yscale is only the growth target; render uses xscale for both axes.
		xscale = Calc.approachDiv(xscale,yscale,4);
	}
	
	@Override
	public void render() {
		sprite.render(imageSingle,x+s.x,y+s.y,xscale,xscale,(float) ((double)s.z/6.0),ColorF.WHITE);
	}
}
