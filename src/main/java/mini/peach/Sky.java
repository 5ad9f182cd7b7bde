/*
 * A sky revealed through a rotating star-shaped window. The star's size eases toward 18 between
 * hours 7 and 19 and shrinks otherwise, and render draws the sky only where the star was drawn.
 */
package mini.peach;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

public class Sky extends Entity {
	private final Sprite star = new Sprite("star");
	public Sky() {
		super(0, 0);
		setDepth(99);
		sprite = new Sprite("sky");
		sprite.setOrigin(Compass.NORTHWEST);
		xscale = 0;
	}
	
	@Override
	public void step() {
		angle = (float) ((angle + 0.5)%360);
		if (Peach.me.god.time >= 7 && Peach.me.god.time <= 19)
			xscale = Calc.approachDiv(xscale, 18, 20);
		else
			xscale = Calc.approachDiv(xscale, -1, 35);
	}
	
	@Override
	public void render() {
		// At night xscale eases toward -1 rather than 0, so after clamping the window closes fully
		// instead of only nearing zero.
		float scale = Math.max(0, xscale);
		// The alpha test drops the star's near-transparent pixels, so they leave no mark in the
		// stencil and the sky does not show through them.
		BogusCore.egl.setAlphaTestEnabled(true);
		BogusCore.egl.setAlphaTestThreshold(0.025f);
		
		// The star shape is written into the stencil buffer, then the sky is drawn only inside it
		BogusCore.egl.clearStencil(0);
		BogusCore.egl.setStencilTestEnabled(true);
		BogusCore.egl.setStencilFunc(519, 1, 0xFF);
		BogusCore.egl.setStencilOp(7680, 7680, 7681);
		
		star.render(0, 432, 243, scale, scale, angle * ((float) Math.PI / 180), ColorF.WHITE);
		
		BogusCore.egl.setStencilFunc(514, 1, 0xFF);
		BogusCore.egl.setStencilOp(7680, 7680, 7680);
		BogusCore.egl.setAlphaTestEnabled(false);
		sprite.render(0, 0, 0);
		BogusCore.egl.setStencilTestEnabled(false);
	}
}
