/*
 * A drawing that drifts at a random angle and speed between 5 and 10 and wraps around
 * BoguShop.WORKSPACE. It is drawn five times, once where it is and once shifted one workspace
 * width or height each way, so it stays visible across the edges. A delete change counts a kill
 * and places a blood drawing where it stood.
 */
package mini.ads;

import fenlanix.deprecated.Sound;

import owg.util.Calc;
import owg.util.euclidian.V3F;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class BorgusDrawing extends PlacedDrawing {
	
	public BorgusDrawing(double x, double y, Drawing d) {
		super(x, y, d);
		setDirSpeed(Calc.random(360), 5 + Calc.random(5));
		scale = 0.35f + (float) Calc.random(0.15);
	}
	
	@Override
	public void step() {
		x += hspeed;
		y += vspeed;
		
		// Each axis wraps by one workspace size. A drawing 3 pixels left of the left edge moves to
		// 3 pixels left of the right edge.
		if (x < BoguShop.WORKSPACE.x) x += BoguShop.WORKSPACE.width;
		if (y < BoguShop.WORKSPACE.y) y += BoguShop.WORKSPACE.height;
		if (x > BoguShop.WORKSPACE.x + BoguShop.WORKSPACE.width)
			x -= BoguShop.WORKSPACE.width;
		if (y > BoguShop.WORKSPACE.y + BoguShop.WORKSPACE.height)
			y -= BoguShop.WORKSPACE.height;
		
		super.step();
	}
	
	@Override
	public void render() {
		super.render();
		// Each shift is undone by the next, so x and y end where they started.
		x += BoguShop.WORKSPACE.width;
		super.render();
		x -= 2 * BoguShop.WORKSPACE.width;
		super.render();
		x += BoguShop.WORKSPACE.width;
		y += BoguShop.WORKSPACE.height;
		super.render();
		y -= 2 * BoguShop.WORKSPACE.height;
		super.render();
		y += BoguShop.WORKSPACE.height;
	}
	
	@Override
	public void receiveChange(Change c) {
		// The blood is placed before super handles the delete, at this drawing's current position.
		if (c != null && c.type == ChangeType.DELETE) {
			Graveyard.incrementMassGrave(Killable.VIRTUAL_BORGUS);
			Sound.playPitched("kill");
			PlacedDrawing p = new PlacedDrawing(x, y, Ads.me.shop.getBlood());
			p.setAngle((float) Calc.random(2 * Math.PI));
			p.setScale(new V3F(1, 1, 0.3f + (float) Calc.random(0.3)));
			Ads.me.shop.placeDrawing(p);
		}
		super.receiveChange(c);
	}
	
}
