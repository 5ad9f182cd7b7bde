/*
 * Draws a character model that moves by its velocity each step and waddles while moving: phase
 * grows with the speed and addAngle eases toward sin(phase) times 15 degrees, then back to 0 once
 * stopped.
 */
package mini.breakout;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Bogus extends Entity{
	
	private Tex texture;
	private ObjModel model;
	private double phase;
	private double addAngle = 0;
	
	public Bogus(double x, double y) {
		super(x, y);
		texture = TextureLib.tex("bogus");
		model = ObjModel.get(BogusCore.egl, Global.contentRelative("bogus.obj"), null, null);
		model.useMaterials = false;
		angle = 285;
		setDepth(102);
	}
	
	/**
	 * Uses the same height, 2.48, that render draws the model at.
	 */
	public V3D pos() {
		return new V3D(x, y, 2.48);
	}
	
	@Override
	public void step() {
		x += hspeed;
		y += vspeed;
		
		double spd = Math.sqrt(hspeed*hspeed + vspeed*vspeed);
		
		// At rest phase resets to 0, so the next walk starts its sway from sin(0).
		if (spd > 0) {
			phase += spd;
			addAngle = Calc.approachDiv(addAngle, Math.sin(phase) * 15, 1.2);
		} else {
			phase = 0;
			addAngle = Calc.approachDiv(addAngle, 0, 3);
		}
	}

	@Override
	public void render() {
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.enableTexture2D(texture, 0);
		BogusCore.egl.modelviewMatrix().translated(x, y, 2.48);
		BogusCore.egl.modelviewMatrix().scalef(0.2F, 0.2F, 0.2F);
		BogusCore.egl.modelviewMatrix().rotatef((float)(angle+addAngle) * 0.017453292F, 0, 0, 1);
		model.render();
		BogusCore.egl.modelviewMatrix().pop();
	}
	
}
