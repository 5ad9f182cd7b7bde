/*
 * Shows a point value as text that moves by -0.5 in y each step and removes itself when alarm 0
 * fires after 100 steps. The points go to joust.addPts in the constructor, not when the label goes
 * away.
 */
package mini.joust;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Pts extends OwgEntity2D implements Ephemeral {

	public final Joust joust=Joust.instance(Joust.class);

	public final String str;
	
	public Pts(V2D pos, final int points) {
		super(pos, -50, 1);
		this.str=String.valueOf(points);
		alarm[0]=100;
		color=new ColorF(0x3DE4FF,false);
		speed.p[1]=-0.5;
		joust.addPts(points);
	}
	
	@Override
	protected void alarmTriggered(int n) {
		if (n==0) {
			destroy();
		}
	}
	
	public void step() {
		super.step();
	}
	
	public void render() {
		joust.tinyFont.setColor(color);
		// Snap position to whole pixels
		joust.tinyFont.render(BogusCore.egl, str, (int)pos.x(), (int)pos.y(), orientation, 0.5f, 0.5f, 0);
	}
	
}
